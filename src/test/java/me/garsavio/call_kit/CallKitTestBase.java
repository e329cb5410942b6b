/*
 * Shared helpers for the activity tests: open starts the activity from an intent and drains the
 * main looper, and the accessors reach the WebView, the registered bridge and the last evaluated
 * script through Robolectric shadows. controller and activity always point at the most recently
 * opened activity, so each open replaces them.
 */
package me.garsavio.call_kit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts CYCallKitActivity the way a host app does, through CallKit. */
abstract class CallKitTestBase {
    ActivityController<CYCallKitActivity> controller;
    CYCallKitActivity activity;

    void open(Intent intent) {
        // setup moves the activity through create, start and resume before the test looks at it.
        controller = Robolectric.buildActivity(CYCallKitActivity.class, intent).setup();
        activity = controller.get();
        // Draining the main looper runs work posted during startup before any assertion.
        idle();
    }

    /** Calls CallKit.startCallKitLogic from a host activity and opens what it started. */
    void openUrl(String url) {
        // A plain host activity is needed because the entry starts the call-kit activity from it;
        // the started intent is then opened for real.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CallKit.startCallKitLogic(host, url);
        open(shadowOf(host).getNextStartedActivity());
    }

    WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    CallKitJS bridge() {
        // Null when nothing was registered under the native interface name.
        return (CallKitJS) shadowOf(webView()).getJavascriptInterface(CallKitJS.JS_INTERFACE_NATIVE);
    }

    String lastJs() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
