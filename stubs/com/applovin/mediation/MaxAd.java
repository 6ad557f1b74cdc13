/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt): a loaded ad. The stand-in never loads one.
 */
package com.applovin.mediation;

public interface MaxAd {
}
