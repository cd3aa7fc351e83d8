package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the callbacks an interstitial reports. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
