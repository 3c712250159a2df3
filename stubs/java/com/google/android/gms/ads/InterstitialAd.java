/* Stand-in for the Google Mobile Ads SDK: an interstitial that never fills. Not the real library. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad ever fills, so the listener gets the no-fill error code. */
    public void loadAd(AdRequest request) {
        listener.onAdFailedToLoad(3);
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad: there is none. */
    public void show() {
    }
}
