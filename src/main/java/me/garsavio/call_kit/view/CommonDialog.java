/*
 * Message dialog with two buttons whose text and click handling are set through chained calls;
 * touching outside does not close it.
 */
package me.garsavio.call_kit.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.garsavio.call_kit.R;

/**
 * 提示内容加左右两个按钮的对话框
 */
public class CommonDialog extends Dialog {
    private final TextView content;
    private final Button leftButton;
    private final Button rightButton;

    public CommonDialog(Context context) {
        super(context);
        // The layout has to be set before findViewById, or all three fields would be null.
        setContentView(R.layout.dialog_common);
        setCanceledOnTouchOutside(false);
        content = findViewById(R.id.content);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
    }

    public CommonDialog setContentStr(String contentStr) {
        content.setText(contentStr);
        return this;
    }

    public CommonDialog setLeftButton(String text, View.OnClickListener listener) {
        leftButton.setText(text);
        // The listener replaces any earlier one and the dialog adds no dismiss of its own, so a
        // listener that should close the dialog must call dismiss itself.
        leftButton.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
        return this;
    }
}
