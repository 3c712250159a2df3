/* Stand-in for the Facebook Audience Network SDK (obfuscated name a_2): an ad. Not the real library. */
package com.facebook.ads;

public interface a_2 {
}
