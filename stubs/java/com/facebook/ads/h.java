/* Stand-in for the Facebook Audience Network SDK (obfuscated name h): an interstitial that never fills. Not the real library. */
package com.facebook.ads;

import android.content.Context;

public class h implements a_2 {
    private j listener;

    public h(Context context, String placementId) {
    }

    public void a(j listener) {
        this.listener = listener;
    }

    /** Loads: no ad ever fills, so the listener gets an error. */
    public void a() {
        listener.a(this, new c("No fill"));
    }

    /** Whether an ad is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the ad: there is none. */
    public void c() {
    }
}
