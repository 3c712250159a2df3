/* Stand-in for the Facebook Audience Network SDK (obfuscated name c): a load error. Not the real library. */
package com.facebook.ads;

public class c {
    private final String message;

    public c(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
