/*
 * Stand-in for Unity Ads banners (an ad service, not rebuilt): why a banner failed to load.
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
