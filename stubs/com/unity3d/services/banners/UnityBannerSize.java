/*
 * Stand-in for Unity Ads banners (an ad service, not rebuilt): a banner's size in dp.
 */
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
