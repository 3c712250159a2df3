/* Stand-in for the Facebook Audience Network SDK: an ad. Not the real library. */
package com.facebook.ads;

public interface Ad {
}
