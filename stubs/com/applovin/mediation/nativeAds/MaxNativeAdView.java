/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt): a native ad's view, an empty slot.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
    }
}
