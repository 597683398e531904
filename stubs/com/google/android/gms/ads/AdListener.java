/*
 * Stand-in for Google Mobile Ads (not served by any registry here): the listener's callbacks,
 * which the stand-in AdView never fires, because it loads no ads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
