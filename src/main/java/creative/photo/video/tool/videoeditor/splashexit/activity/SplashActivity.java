/*
 * Runs the app's start screen. It preloads a Facebook interstitial and an AdMob interstitial,
 * installs a bundled binary from assets, and fills two grids of promoted apps. Taps are routed to
 * the editor, the saved-videos list, store rating, more apps and the privacy page. AppListLoader
 * returns the splash and exit lists through onAppsLoadedWithFlag and the share list through
 * onAppsLoaded, and the results are kept in static AppPrefs lists so other screens can reuse them.
 * loadContent is public, fetches when online and falls back to stored JSON when offline; while the
 * screen is resumed, a RefreshReceiver built with this activity is registered for connectivity
 * changes.
 */
package creative.photo.video.tool.videoeditor.splashexit.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.adapter.AppAdapter;
import creative.photo.video.tool.videoeditor.splashexit.gcm.RegistrationIntentService;
import creative.photo.video.tool.videoeditor.splashexit.horizontalgridview.AdapterView;
import creative.photo.video.tool.videoeditor.splashexit.horizontalgridview.TwoWayGridView;
import creative.photo.video.tool.videoeditor.splashexit.model.AppInfo;
import creative.photo.video.tool.videoeditor.splashexit.network.AppListLoader;
import creative.photo.video.tool.videoeditor.splashexit.receiver.RefreshReceiver;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.videoeditor.activity.EditItemActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activity.MyVideoListActivity;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AppListLoader.AppListListener
{
    /**
     * Component of the vendor settings screen opened from the auto-start dialog. onCreate sets it
     * only for the four matched manufacturers, so on other devices it stays null and the dialog is
     * never shown.
     */
    String autoStartPackage, autoStartActivity;
    /**
     * Shared by both requestPermissions calls and compared in onRequestPermissionsResult, so a
     * result is only acted on when it answers one of these requests.
     */
    int permissionRequestCode = 1;
    /**
     * The whole array is passed to installBinaries; its first entry also names the asset opened for it.
     */
    String[] requiredFiles = new String[]{"ffmpeg"};
    private LinearLayout layoutList1, layoutBanner, layoutList2;
    private ImageView startView, rateView, creationView;
    private TextView privacyPolicyView, moreView, descriptionText;
    private RefreshReceiver connectivityReceiver;
    private Animation zoomInAnimation, zoomOutAnimation;
    private AppAdapter appListAdapter1, appListAdapter2;
    private TwoWayGridView appGridView1, appGridView2;
    private AppListLoader linkLoader;
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;

    /**
     * Creates the Facebook interstitial with the unit id from R.string.fb_inter and attaches a
     * listener. Loading is a separate step, which is why onCreate calls loadFbInterstitial right
     * after this.
     */
    private void initFbInterstitial(Context context)
    {
        fbInterstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        fbInterstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdLoaded(Ad fbAd) {

            }

            @Override
            public void onError(Ad fbAd, AdError fbAdError) {
                // Load errors are only logged and nothing retries, so the creation tap shows no ad
                // until a later load succeeds.
                Log.e("error ads", " " + fbAdError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad fbAd) {

            }

            @Override
            public void onLoggingImpression(Ad fbAd) {

            }

            @Override
            public void onInterstitialDisplayed(Ad fbAd) {

            }

            // A dismissed ad is followed by a new load.
            @Override
            public void onInterstitialDismissed(Ad fbAd) {
                loadFbInterstitial();
            }
        });
    }

    /**
     * Builds the AdMob interstitial the same way, with the unit id from R.string.admob_inter. Only
     * onAdClosed adds behaviour; every other override just calls super.
     */
    private void initAdMobInterstitial(Context context)
    {
        adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        adMobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        adMobInterstitialAd.setAdListener(new AdListener()
        {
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
                // Reloads after close so that the next start tap can show a fresh ad.
                loadAdMobInterstitial();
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

    /**
     * Splits the list by position: indexes 0 to 5 go to the first grid and the rest to the second.
     * For example, 10 apps give 6 and 4, while 3 apps give 3 and 0, which hides layoutList2. The
     * static lists are cleared first, so a cached list followed by a fetched one does not pile up
     * entries.
     */
    private void showAppLists(ArrayList<AppInfo> appWallLinks)
    {
        AppPrefs.firstGridApps.clear();
        AppPrefs.secondGridApps.clear();

        if (appWallLinks.size() > 0)
        {
            for (int s = 0; s < appWallLinks.size(); s++) {
                if (s < 6) {
                    AppPrefs.firstGridApps.add(appWallLinks.get(s));
                } else {
                    AppPrefs.secondGridApps.add(appWallLinks.get(s));
                }
            }
        }

        // With no first-grid apps, the banner layout takes the first list's place; with apps, the
        // banner is hidden.
        if (AppPrefs.firstGridApps.size() > 0)
        {
            layoutList1.setVisibility(View.VISIBLE);
            layoutBanner.setVisibility(View.GONE);
            appGridView1.setVisibility(View.VISIBLE);
            // Adapters are rebuilt on each call around the freshly filled static lists, which the
            // item click handlers also index.
            appListAdapter1 = new AppAdapter(SplashActivity.this, AppPrefs.firstGridApps, false, false);
            appGridView1.setAdapter(appListAdapter1);
        }
        else
        {
            layoutList1.setVisibility(View.GONE);
            layoutBanner.setVisibility(View.VISIBLE);
        }

        if (AppPrefs.secondGridApps.size() > 0) {
            layoutList2.setVisibility(View.VISIBLE);
            appGridView2.setVisibility(View.VISIBLE);
            appListAdapter2 = new AppAdapter(SplashActivity.this, AppPrefs.secondGridApps, true, false);
            appGridView2.setAdapter(appListAdapter2);
        } else {
            layoutList2.setVisibility(View.GONE);
        }
    }

    /**
     * The same isExit flag goes to fetchApps, so onAppsLoadedWithFlag can tell which list replied.
     */
    private void loadAppLinks(boolean isExit) {
        if (isExit) {
            linkLoader.fetchApps(this, "app_link/creative_tools_exit", isExit);
        } else {
            linkLoader.fetchApps(this, "app_link/creative_tools_splash", isExit);
        }
    }

    /**
     * Shows a non-cancelable, translucent, title-less dialog explaining the auto-start setting.
     * Its text zooms in once and then zooms out once: the end of the zoom-in starts the zoom-out,
     * and the end of the zoom-out starts nothing. The OK view is the only way to close it.
     */
    private void showAutoStartDialog(final SplashActivity splashActivity)
    {
        final Dialog dialog = new Dialog(splashActivity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_permission);
        dialog.setCancelable(false);

        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout);

        descriptionText = (TextView) dialog.findViewById(R.id.textView);
        descriptionText.startAnimation(zoomInAnimation);

        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                descriptionText.startAnimation(zoomOutAnimation);
            }
        });

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        ((TextView) dialog.findViewById(R.id.txtDescription2)).setText(String.format(getString(R.string.description2), getString(R.string.app_name)));

        ((TextView) dialog.findViewById(R.id.txtOk)).setOnClickListener(new View.OnClickListener()
        {
            // Launches the vendor screen only if the package manager resolves that explicit
            // component; otherwise it silently does nothing. Exceptions are logged. The finally
            // block runs on every path, including the returns in the catch blocks, so the dialog
            // always closes and isPermission is stored as true, which keeps onCreate from showing
            // the dialog again.
            public void onClick(View v)
            {
                try
                {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(autoStartPackage, autoStartActivity));
                    intent.putExtra("extra_pkgname", getPackageName());
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {
                        startActivity(intent);
                    }
                }
                catch (ActivityNotFoundException e)
                {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                    return;
                }
                catch (Exception e2)
                {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e2);
                    return;
                }
                finally {
                    dialog.dismiss();
                    AppPrefs.saveBooleanPref(SplashActivity.this, "isPermission", true);
                }
            }
        });
        dialog.show();
    }

    /**
     * On API 23 and above, the runtime READ_EXTERNAL_STORAGE grant decides the path. If it is
     * granted, the folders are made now; if not, a request is sent and onRequestPermissionsResult
     * makes the folders once it is granted. Below API 23 the permission is granted at install, so
     * the folders are made directly.
     */
    private void requestStoragePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                createAppDirectories();
            }
            else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }
        else
        {
            createAppDirectories();
        }
    }

    /**
     * Creates the app folder first and then its audio and image subfolders under it.
     */
    private void createAppDirectories()
    {
        EditorUtils.createFolder(EditorUtils.appFolder);
        EditorUtils.createFolder(EditorUtils.appFolder + "/" + EditorUtils.audioFolder);
        EditorUtils.createFolder(EditorUtils.appFolder + "/" + EditorUtils.imageFolder);
    }

    /**
     * Must run after setContentView and before showAppLists or loadContent, because those use the
     * fields looked up here. The five tap targets all route to onClick.
     */
    private void bindViews()
    {
        layoutList1 = (LinearLayout) findViewById(R.id.llList1);
        layoutBanner = (LinearLayout) findViewById(R.id.llbanner);
        layoutList2 = (LinearLayout) findViewById(R.id.llList2);

        appGridView1 = (TwoWayGridView) findViewById(R.id.rvAppList);
        appGridView2 = (TwoWayGridView) findViewById(R.id.rvAppList1);

        privacyPolicyView = (TextView) findViewById(R.id.tvPrivacyPolicy);
        privacyPolicyView.setOnClickListener(this);

        moreView = (TextView) findViewById(R.id.tvMore);
        moreView.setOnClickListener(this);

        startView = (ImageView) findViewById(R.id.ivStart);
        startView.setOnClickListener(this);

        rateView = (ImageView) findViewById(R.id.ivRate);
        rateView.setOnClickListener(this);

        creationView = (ImageView) findViewById(R.id.ivCreation);
        creationView.setOnClickListener(this);

        // position indexes AppPrefs.firstGridApps, the same list the adapter was built from, so it
        // maps to the tapped app. If no app can handle the link, a toast is shown instead of
        // crashing.
        appGridView1.setOnItemClickListener(new AdapterView.ItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try {
                    SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppPrefs.firstGridApps.get(position).getAppLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same handler for the second grid, indexing AppPrefs.secondGridApps.
        appGridView2.setOnItemClickListener(new AdapterView.ItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try {
                    SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppPrefs.secondGridApps.get(position).getAppLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Offline path that reads the JSON stored under splash_json. Only when status is true does it
     * update acLink and privacyLink, each only when non-empty so earlier values are kept, and then
     * rebuild the grids from data. An empty data array gives empty grids: the banner is shown and
     * the second list is hidden. A missing status or data key, or malformed text, throws a
     * JSONException, which is printed and leaves the grids unchanged.
     */
    private void loadSplashJson()
    {
        String splashJson = AppPrefs.getPref(this, "splash_json");
        if (!TextUtils.isEmpty(splashJson))
        {
            try {
                JSONObject jSONObject = new JSONObject(splashJson);
                if (jSONObject.getBoolean("status"))
                {
                    if (!(jSONObject.optString("ac_link") == null || TextUtils.isEmpty(jSONObject.optString("ac_link")))) {
                        AppPrefs.acLink = jSONObject.optString("ac_link");
                    }
                    if (!(jSONObject.optString("privacy_link") == null || TextUtils.isEmpty(jSONObject.optString("privacy_link")))) {
                        AppPrefs.privacyLink = jSONObject.optString("privacy_link");
                    }
                    JSONArray jSONArray = jSONObject.getJSONArray("data");
                    if (jSONArray.length() != 0)
                    {
                        AppPrefs.splashApps = this.linkLoader.parseApps(jSONArray);
                        showAppLists(AppPrefs.splashApps);
                    }
                    else
                    {
                        AppPrefs.splashApps = new ArrayList<>();
                        showAppLists(AppPrefs.splashApps);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts RegistrationIntentService on every call until the token flag reads true; this method
     * never sets that flag itself.
     */
    private void startTokenRegistration()
    {
        if (!AppPrefs.getBooleanPref(this, "token")) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }

    /**
     * The reply arrives in onAppsLoaded, which stores it in AppPrefs.shareApps.
     */
    private void requestShareLink() {
        linkLoader.fetchShareApps(this, "app_link/creative_tools_share/1");
    }

    /**
     * Does nothing if initFbInterstitial has not run yet.
     */
    private void loadFbInterstitial()
    {
        if (fbInterstitialAd != null)
        {
            fbInterstitialAd.loadAd();
        }
    }

    private void loadAdMobInterstitial()
    {
        if (adMobInterstitialAd != null)
        {
            adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows only an ad that has already finished loading, so the tap never waits on the network.
     */
    private void showAdMobInterstitialIfLoaded()
    {
        if (adMobInterstitialAd != null)
        {
            if (adMobInterstitialAd.isLoaded())
            {
                adMobInterstitialAd.show();
            }
        }
    }

    /**
     * Share-list callback. A null reply is stored as an empty list, so the size checks in
     * loadContent keep working and request the list again later.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appWallLinks) {
        if (appWallLinks != null)
        {
            AppPrefs.shareApps = appWallLinks;
        }
        else
        {
            AppPrefs.shareApps = new ArrayList<>();
        }
    }

    /**
     * Exit results are only stored, while splash results are also shown. A null reply becomes an
     * empty list, which hides both grids and shows the banner.
     */
    @Override
    public void onAppsLoadedWithFlag(ArrayList<AppInfo> appWallLinks, boolean isExit)
    {
        if (isExit)
        {
            if (appWallLinks != null)
            {
                AppPrefs.exitApps = appWallLinks;
            }
            else
            {
                AppPrefs.exitApps = new ArrayList<>();
            }
        }
        else
        {
            if (appWallLinks != null)
            {
                AppPrefs.splashApps = appWallLinks;
            }
            else
            {
                AppPrefs.splashApps = new ArrayList<>();
            }
            showAppLists(AppPrefs.splashApps);
        }
    }

    /**
     * When online, any cached splash list is shown at once and then always fetched again. The exit
     * and share lists are fetched only while their stored lists are empty. When offline, the grids
     * come from the stored JSON instead.
     */
    public void loadContent()
    {
        if (AppPrefs.isNetworkAvailable(SplashActivity.this))
        {
            startTokenRegistration();
            if (AppPrefs.splashApps.size() > 0) {
                showAppLists(AppPrefs.splashApps);
            }
            loadAppLinks(false);
            if (AppPrefs.exitApps.size() <= 0) {
                loadAppLinks(true);
            }
            if (AppPrefs.shareApps.size() <= 0) {
                requestShareLink();
            }
        }
        else
        {
            loadSplashJson();
        }
    }

    /**
     * Same guard as the AdMob version: it shows the Facebook ad only when the ad exists and has
     * loaded.
     */
    public void showFbInterstitialIfLoaded() {
        if (fbInterstitialAd != null)
        {
            if (fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            }
        }
    }

    /**
     * 1010 pairs with the ExitActivity launch in onBackPressed. Only a RESULT_OK reply finishes
     * this screen too; any other result, such as backing out of the exit screen, keeps the splash
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1010)
        {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it opens ExitActivity and waits for that
        // activity's result.
        startActivityForResult(new Intent(SplashActivity.this, ExitActivity.class), 1010);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.ivRate:
                // The market: URI points the store app at this app's own package; if nothing can
                // handle it, a toast is shown.
                Uri uri = Uri.parse("market://details?id=" + SplashActivity.this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivStart:
                startActivity(new Intent(SplashActivity.this, EditItemActivity.class));
                // The ad is requested after startActivity, so the editor opens whether or not an
                // ad is ready.
                showAdMobInterstitialIfLoaded();
                return;
            case R.id.ivCreation:
                startActivity(new Intent(SplashActivity.this, MyVideoListActivity.class));
                // Same order for saved videos, but this button uses the Facebook ad.
                showFbInterstitialIfLoaded();
                return;
            case R.id.tvMore:
                // This uses whatever acLink holds at tap time: the last list reply or stored JSON
                // that set one.
                Uri moreUri = Uri.parse(AppPrefs.acLink);
                Intent moreIntent = new Intent(Intent.ACTION_VIEW, moreUri);
                try {
                    startActivity(moreIntent);
                    return;
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.tvPrivacyPolicy:
                // WebActivity reads AppPrefs.privacyLink itself, so the intent carries no extras.
                startActivity(new Intent(SplashActivity.this, WebActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature and the fullscreen flag are set before setContentView, because
        // requestWindowFeature must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Both ads are created and start loading during startup, so they may be ready by the first
        // tap.
        initFbInterstitial(this);
        loadFbInterstitial();

        initAdMobInterstitial(this);
        loadAdMobInterstitial();

        // The loader must exist before any fetch, because every list request goes through it.
        this.linkLoader = new AppListLoader();

        try {
            // The asset stream named by requiredFiles[0] is handed over with the file list. An
            // IOException, such as a missing asset, is logged and startup continues.
            EditorUtils.installBinaries(requiredFiles, getAssets().open(requiredFiles[0]));
        } catch (IOException e) {
            EditorUtils.logException(e);
        }

        bindViews();
        // Ask once for the manufacturer-specific auto-start permission
        if (!AppPrefs.getBooleanPref(this, "isPermission"))
        {
            // equalsIgnoreCase matches the manufacturer string in any letter case. On other
            // devices isPermission stays false, so this check runs again on every launch without
            // showing anything.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
            {
                autoStartPackage = "com.miui.securitycenter";
                autoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";
                showAutoStartDialog(this);
            }
            else if (Build.MANUFACTURER.equalsIgnoreCase("oppo"))
            {
                autoStartPackage = "com.coloros.safecenter";
                autoStartActivity = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
                showAutoStartDialog(this);
            }
            else if (Build.MANUFACTURER.equalsIgnoreCase("vivo"))
            {
                autoStartPackage = "com.vivo.permissionmanager";
                autoStartActivity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
                showAutoStartDialog(this);
            }
            else if (Build.MANUFACTURER.equalsIgnoreCase("huawei"))
            {
                autoStartPackage = "com.huawei.systemmanager";
                autoStartActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
                showAutoStartDialog(this);
            }
        }
        // The storage request comes after the optional dialog, so the permission prompt can appear
        // together with it.
        requestStoragePermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered. Each onResume creates a new receiver,
        // so each registration is matched by this call.
        unregisterReceiver(connectivityReceiver);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == permissionRequestCode && grantResults.length > 0)
        {
            // Only the first result is read, since the request asks for a single permission; an
            // interrupted request delivers none. On refusal the request is made again while access
            // is still missing and the user can still be asked.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                createAppDirectories();
            }
            else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created for each resume and listens for CONNECTIVITY_ACTION only
        // while the screen is in the foreground.
        connectivityReceiver = new RefreshReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
