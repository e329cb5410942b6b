/*
 * Writes error messages under one fixed tag; a null message prints as "null".
 */
package me.garsavio.call_kit.util;

public class Log {
    private static final String TAG = "CallKit";

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
