/*
 * Stand-in for Unity Ads (an ad service, not rebuilt): never initialized and never ready, so each
 * caller takes its fallback network.
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {NOT_INITIALIZED, SHOW_ERROR}

    public static boolean isInitialized() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void load(String placementId) {
    }

    public static void show(Activity activity, String placementId) {
    }

    public static void setListener(IUnityAdsListener listener) {
    }
}
