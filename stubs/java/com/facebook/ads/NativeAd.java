/* Stand-in for the Facebook Audience Network SDK: a native ad that never fills. Not the real library. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    /** An ad image. */
    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads: no ad ever fills, so the listener gets an error. */
    public void loadAd() {
        listener.onError(this, new AdError("No fill"));
    }

    /** The icon: none without an ad. */
    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    /** Puts an ad image into a view: there is none. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /** Makes the given views open the ad: there is none. */
    public void registerViewForInteraction(View container, List<View> clickableViews) {
    }
}
