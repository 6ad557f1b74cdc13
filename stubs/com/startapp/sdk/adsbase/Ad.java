/*
 * Stand-in for StartApp (an ad service, not rebuilt): an ad as its listeners receive it.
 */
package com.startapp.sdk.adsbase;

public interface Ad {
}
