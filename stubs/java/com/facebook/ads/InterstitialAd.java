/* Stand-in for the Facebook Audience Network SDK: an interstitial that never fills. Not the real library. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads: no ad ever fills, so the listener gets an error. */
    public void loadAd() {
        listener.onError(this, new AdError("No fill"));
    }

    /** Whether an ad is loaded: never. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the ad: there is none. */
    public void show() {
    }
}
