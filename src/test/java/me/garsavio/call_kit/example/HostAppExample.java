/*
 * Runs a host activity through CallKit.startCallKitLogic under Robolectric, then builds the
 * activity named in the intent it started. It prints the class that opened, the URL the WebView
 * last loaded, its user agent, and the action bar's back and title texts.
 */
package me.garsavio.call_kit.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.garsavio.call_kit.CYCallKitActivity;
import me.garsavio.call_kit.CallKit;
import me.garsavio.call_kit.R;

/** The README's start example: a host app opens a page through CallKit and prints what opened. */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void openCallKit() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page address can be set with the url system property; otherwise the example address
        // is used.
        String url = System.getProperty("url", "https://h5.example/call");
        CallKit.startCallKitLogic(host, url);

        // Robolectric only records a started activity, so the intent is read back here and the
        // activity is built from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        CYCallKitActivity callKit = Robolectric.buildActivity(CYCallKitActivity.class, started).setup().get();
        WebView webView = callKit.findViewById(R.id.webview);
        // Idling the main looper runs work already posted, so the load and settings are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View actionBar = callKit.getSupportActionBar().getCustomView();
        System.out.println("opened:     " + started.getComponent().getClassName());
        System.out.println("url loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        // The back and title texts are read from the action bar's custom view.
        System.out.println("action bar: back '" + ((TextView) actionBar.findViewById(R.id.back)).getText()
                + "', title '" + ((TextView) actionBar.findViewById(R.id.title)).getText() + "'");
    }
}
