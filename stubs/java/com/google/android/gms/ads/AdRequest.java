/* Stand-in for the Google Mobile Ads SDK: an ad request. Not the real library. */
package com.google.android.gms.ads;

public class AdRequest {

    /** The request's builder. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
