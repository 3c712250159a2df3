/* Stand-in for the Google Mobile Ads SDK (obfuscated name h): an interstitial that never fills. Not the real library. */
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    private a_2 listener;

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads: no ad ever fills, so the listener gets the no-fill error code. */
    public void a(c_2 request) {
        listener.a(3);
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the ad: there is none. */
    public void b() {
    }
}
