/*
 * Dialog that shows a URL in its own WebView with scripts and DOM storage on, anchored to the
 * screen bottom at two thirds of the screen height; loading starts when the dialog is built,
 * before show.
 */
package me.garsavio.call_kit.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.garsavio.call_kit.util.ScreenUtil;

/**
 * 从屏幕底部弹出的网页
 */
public class BottomWebviewDialog extends Dialog {

    public BottomWebviewDialog(Activity activity, String url) {
        super(activity);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // On a 1920 px tall screen this gives 1920 * 2 / 3 = 1280; multiplying first keeps the
            // integer division from losing the fraction.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(activity) * 2 / 3);
        }
        webView.loadUrl(url);
    }
}
