/*
 * Stand-in for SafeDK's start hook (an outside SDK that can't be had here): it does nothing.
 */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
