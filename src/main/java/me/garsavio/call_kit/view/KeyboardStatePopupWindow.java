/*
 * Reports keyboard changes by watching its own window's visible frame on every global layout,
 * keeping the largest bottom seen and telling one listener only when the state flips between open
 * and closed. Set the listener after construction and call release when done, which unhooks the
 * layout callback and drops the listener.
 */
package me.garsavio.call_kit.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 一个宽度为 0、高度撑满的透明弹窗：软键盘弹出时它被压缩，可见区域的底部随之上移，
 * 据此判断软键盘的弹出和收起
 */
public class KeyboardStatePopupWindow extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;
    private OnKeyboardStateListener onKeyboardStateListener;
    /**
     * Largest visible-frame bottom seen so far; starts at 0 and only grows, serving as the
     * closed-keyboard baseline.
     */
    private int maxBottom;
    /**
     * State last reported, so repeated layouts with no change fire nothing.
     */
    private boolean isOpened;

    public KeyboardStatePopupWindow(Activity activity) {
        super(activity);
        contentView = new View(activity);
        setContentView(contentView);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the keyboard shrink this window,
        // which is what moves its visible bottom.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener onKeyboardStateListener) {
        this.onKeyboardStateListener = onKeyboardStateListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        maxBottom = Math.max(maxBottom, rect.bottom);
        // 可见区域比最大时矮了四分之一以上，就是软键盘弹出了
        boolean opened = maxBottom - rect.bottom > maxBottom / 4;
        // With no listener the state is not stored, so the first layout after a listener is set
        // still reports the current state.
        if (opened == isOpened || onKeyboardStateListener == null) {
            return;
        }
        isOpened = opened;
        if (opened) {
            onKeyboardStateListener.onOpened(rect.left, rect.bottom);
        } else {
            onKeyboardStateListener.onClosed();
        }
    }

    public void release() {
        // After this no state is reported; the popup itself is not dismissed here.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        onKeyboardStateListener = null;
    }

    public interface OnKeyboardStateListener {
        void onOpened(int left, int bottom);

        void onClosed();
    }
}
