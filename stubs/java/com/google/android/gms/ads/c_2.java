/* Stand-in for the Google Mobile Ads SDK (obfuscated name c_2): an ad request. Not the real library. */
package com.google.android.gms.ads;

public class c_2 {

    /** The request's builder. */
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
