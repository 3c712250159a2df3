/* Stand-in for the Facebook Audience Network SDK (obfuscated name j): interstitial callbacks. Not the real library. */
package com.facebook.ads;

public interface j extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
