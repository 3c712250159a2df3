/* Stand-in for the Facebook Audience Network SDK (obfuscated name m): a native ad that never fills. Not the real library. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class m implements a_2 {
    private d listener;

    /** An ad image. */
    public static class Image {
    }

    public m(Context context, String placementId) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    /** Loads: no ad ever fills, so the listener gets an error. */
    public void b() {
        listener.a(this, new c("No fill"));
    }

    /** The icon: none without an ad. */
    public Image d() {
        return null;
    }

    public String f() {
        return null;
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }

    /** Puts an ad image into a view: there is none. */
    public static void a(Image image, ImageView view) {
    }

    /** Makes the given views open the ad: there is none. */
    public void a(View container, List<View> clickableViews) {
    }
}
