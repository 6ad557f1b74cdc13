/*
 * Stand-in for StartApp (an ad service, not rebuilt): the cover banner view, which shows as an
 * empty slot.
 */
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Cover extends FrameLayout {
    public Cover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
