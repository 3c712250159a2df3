/* Stand-in for the Google Mobile Ads SDK (obfuscated name a_2): ad callbacks, empty by default. Not the real library. */
package com.google.android.gms.ads;

public class a_2 {
    public void a() {
    }

    /** The load failed with this error code. */
    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
