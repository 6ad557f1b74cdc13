/*
 * Stand-in for StartApp (an ad service, not rebuilt): the medium rectangle banner view, which
 * shows as an empty slot.
 */
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Mrec extends FrameLayout {
    public Mrec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
