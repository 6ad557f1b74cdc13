/*
 * Stand-in for SafeDK's logger (an outside SDK that can't be had here): the instrumented code's
 * log lines go to android.util.Log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
