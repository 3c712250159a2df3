/*
 * Shows twelve editing-option tiles, and each tap opens VideoListActivity with an integer
 * "position" extra and then shows the Facebook interstitial if one has finished loading. onCreate
 * builds and loads an AdMob and a Facebook interstitial, and each listener starts a new load when
 * its ad closes, so an ad can be ready for a later tap. refreshAds picks between a banner
 * container and a native ad container from AppPrefs.isNetworkAvailable, and starts a native ad
 * request only when online. A connectivity broadcast receiver is registered in onResume and
 * unregistered in onPause, so it exists only while the screen is in the foreground.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.splashexit.receiver.RefreshReceiver;

import java.util.ArrayList;
import java.util.List;

public class EditItemActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate; refreshAds makes it visible when offline and hides it when online.
     */
    private LinearLayout bannerContainer;

    /**
     * Twelve tiles, each wired in onCreate to the same launch with a fixed position value from 0
     * to 11.
     */
    LinearLayout cropVideo,cutVideo,videoToAudio,videoToImage,videoToGif,videoMute,
            fastMotion,slowMotion,videoToAudioMix,videoToImageSeries,videoResize,videoRotate;
    /**
     * Created in initAdmobInterstitial and loaded right after it in onCreate; its listener reloads
     * it after every close.
     */
    private InterstitialAd admobInterstitial;
    /**
     * Shown only through showFbInterstitialIfLoaded; its listener reloads it after every
     * dismissal.
     */
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Replaced by a new receiver on each onResume; the field keeps the instance that onPause must
     * unregister.
     */
    private RefreshReceiver connectivityReceiver;
    /**
     * Holds the inflated native ad view and is visible only while refreshAds finds the network
     * available.
     */
    private LinearLayout nativeAdContainer;
    /**
     * The inflated ad_unit layout; each successful native load inflates a new one and swaps it
     * into nativeAdContainer.
     */
    LinearLayout adView;
    /**
     * Replaced on every loadNativeAd call; the load listener reads the ad from this field, not
     * from its Ad argument, so it always uses the most recently created NativeAd.
     */
    NativeAd nativeAd;

    /**
     * Of these overrides, only onAdClosed() does more than call super: it requests a fresh interstitial
     * each time it fires.
     */
    private void initAdmobInterstitial(final Context cxt){

        // The ad unit id comes from the admob_inter string resource.
        admobInterstitial = new InterstitialAd(cxt);
        admobInterstitial.setAdUnitId(cxt.getResources().getString(R.string.admob_inter));
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //load new interstitial
                loadAdmobInterstitial();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    private void initFbInterstitial(final Context cxt){

        // The placement id comes from the fb_inter string resource.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, cxt.getResources().getString(R.string.fb_inter));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // A failed load is only logged; the next load in this class comes from onCreate or
                // from a dismissal.
                Log.e("error ads"," "+adError.getErrorMessage());

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // A dismissed ad is followed by a new load.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFbInterstitial();
            }
        });
    }

    private void loadAdmobInterstitial(){

        // The guard makes a call before initAdmobInterstitial a no-op, which is why onCreate runs
        // init before load.
        if(admobInterstitial != null) {

            // A default request with nothing added to the builder.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            admobInterstitial.loadAd(adRequest);
        }
    }

    private void loadFbInterstitial(){

        // Same guard as the AdMob loader: without a prior initFbInterstitial nothing is requested.
        if(fbInterstitial != null){
            fbInterstitial.loadAd();
        }

    }
    /**
     * Needs onCreate to have run, since both containers are looked up there and would still be
     * null before it. Online, the banner is hidden, the native container shown and a new NativeAd
     * requested on every call; offline, the visibility is reversed and no request is made.
     */
    public void refreshAds(){

        if (AppPrefs.isNetworkAvailable(this)) {

            bannerContainer.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            loadNativeAd();
        } else {


            bannerContainer.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);

        }
    }
    /**
     * Creates a NativeAd from the native_fb placement id, attaches a listener that builds the ad
     * view when the ad arrives, then starts the request; the result comes back asynchronously
     * through that listener.
     */
    public void loadNativeAd() {

        nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Inflate the native ad into its container
                LayoutInflater inflater = LayoutInflater.from(EditItemActivity.this);
                // attachToRoot is false so the container's layout params apply, while the view is
                // added by hand below after the old one is cleared.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                if (nativeAdContainer != null) {
                    // Clearing first keeps one ad view in the container when loads repeat; without
                    // it each load would stack another copy.
                    nativeAdContainer.removeAllViews();
                }
                nativeAdContainer.addView(adView);

                // Each of these IDs must exist in ad_unit, or the setText calls below throw a
                // NullPointerException.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // The SDK helper downloads the icon into the image view; the media view is bound
                // to the same ad for its main content.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                // The AdChoices view is built for this ad and placed in its own container inside
                // the inflated layout.
                com.facebook.ads.AdChoicesView adOptionsView = new com.facebook.ads.AdChoicesView(EditItemActivity.this, nativeAd, true);
                adChoicesContainer.addView(adOptionsView);

                // The whole container is registered as the ad view, but only the title and
                // call-to-action are passed as clickable views.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are only logged; the container stays visible with whatever views it
                // already had, which is none before the first successful load.
                Log.e("ads error"," "+adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * show() is reached only when the instance exists and isAdLoaded() returns true.
     */
    public void showFbInterstitialIfLoaded(){

        if(fbInterstitial != null && fbInterstitial.isAdLoaded()){
            fbInterstitial.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen flag hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_item);
        // Ads are set up before the views are looked up because they need only the context; init
        // must precede load so the null guard in each loader lets the request through.
        initAdmobInterstitial(this);
        loadAdmobInterstitial(); //load admob interstitial

        //setup facebook interstitial ads
        initFbInterstitial(this);
        loadFbInterstitial();
        // These two lookups are what refreshAds relies on.
        bannerContainer = (LinearLayout) findViewById(R.id.banner);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        cropVideo= (LinearLayout) findViewById(R.id.cropvideo);
        cutVideo= (LinearLayout) findViewById(R.id.cutvideo);
        videoToAudio= (LinearLayout) findViewById(R.id.videotoaudio);
        videoToImage= (LinearLayout) findViewById(R.id.videotoimage);
        videoToGif= (LinearLayout) findViewById(R.id.videotogif);
        videoMute= (LinearLayout) findViewById(R.id.videomute);
        fastMotion= (LinearLayout) findViewById(R.id.fastmotion);
        slowMotion= (LinearLayout) findViewById(R.id.slowmotion);
        videoToAudioMix = (LinearLayout) findViewById(R.id.videotoaudiomix);
        videoToImageSeries= (LinearLayout) findViewById(R.id.videotoimageseries);
        videoResize= (LinearLayout) findViewById(R.id.videoresize);
        videoRotate= (LinearLayout) findViewById(R.id.videorotate);


        // Position values do not follow field order: audio mix sends 0, cut 1, audio 2, image 3,
        // GIF 4, mute 5, fast 6, slow 7, crop 8, image series 9, resize 10, rotate 11. The
        // interstitial check comes after startActivity, so navigation happens whether or not an ad
        // is ready.
        videoToAudioMix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",0);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });

        cutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",1);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        videoToAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",2);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        videoToImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",3);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        videoToGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",4);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        videoMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",5);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        fastMotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",6);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        slowMotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",7);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        // Crop is declared and looked up first but sends 8, matching the order of the listeners
        // rather than the fields.
        cropVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",8);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        videoToImageSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",9);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        videoResize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",10);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });
        videoRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditItemActivity.this, VideoListActivity.class);
                intent.putExtra("position",11);
                startActivity(intent);
                showFbInterstitialIfLoaded();
            }
        });


    }


    /**
     * Must stay paired with onResume: unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    protected  void onPause(){

        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    protected void onResume(){

        super.onResume();
        // A fresh receiver on each resume, built with this activity.
        connectivityReceiver = new RefreshReceiver(this);
        // Receives the platform's CONNECTIVITY_ACTION broadcasts while the activity is resumed.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


}
