/*
 * Lists every video in the device's external MediaStore and, on a tap, opens the editing screen
 * picked by the int extra "position", passing the tapped video's file path in a Bundle under
 * "key". onCreate builds and loads an AdMob interstitial and finds the list view. It then loads
 * the list at once, or only after READ_EXTERNAL_STORAGE is granted in onRequestPermissionsResult.
 * The cursor field is shared: loadVideos builds the adapter rows from it in cursor order, and
 * onItemClick reads the path back from the same cursor at the tapped position. After each launch
 * showAd displays a loaded interstitial, and closing it requests the next one.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.AddAudioActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.CompressVideoActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.CropVideoActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.ExtractAudioActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.FastMotionActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.GifActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.ImageActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.ImageSeriesActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.MuteVideoActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.RotateVideoActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.SlowMotionActivity;
import creative.photo.video.tool.videoeditor.videoeditor.activityforfunction.TrimVideoActivity;
import creative.photo.video.tool.videoeditor.videoeditor.adapter.VideoGridAdapter;
import creative.photo.video.tool.videoeditor.videoeditor.model.ClipInfo;

import java.util.ArrayList;

public class VideoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    /**
     * Set only by loadVideos, so it stays null while the storage permission is still pending;
     * onItemClick relies on its row order matching the adapter's.
     */
    Cursor cursor;
    private InterstitialAd interstitialAd;

    /**
     * Builds the interstitial and its listener. Only callback onAdClosed() does extra work: it requests
     * another ad through loadAd().
     */
    private void initInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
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
     * Does nothing until initInterstitial has set interstitialAd, so onCreate must call
     * initInterstitial first.
     */
    private void loadAd() {
        if(interstitialAd!=null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Skipped when no interstitial exists or when interstitialAd.isLoaded() is false.
     */
    private void showAd() {
        if(interstitialAd!=null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Read fresh from the launching intent on each tap; a missing extra yields 0, which
     * onItemClick maps to AddAudioActivity.
     */
    int getPosition(){
        return getIntent().getIntExtra("position",0);
    }
    public void findViews() {
        listView = (ListView) findViewById(R.id.ListView);

    }

    public void loadVideos() {
        // Five columns are queried, but only DATA, TITLE and DURATION reach ClipInfo; DATA is the
        // file path later handed on under "key".
        String[] proj = {MediaStore.Video.Media._ID,
                Media.DATA,
                Media.TITLE,
                Media.DURATION,
                Media.SIZE
        };

        // No selection, arguments or sort order, so every external video row comes back in the
        // provider's default order; managedQuery ties the cursor's lifecycle to this activity.
        cursor = managedQuery(Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        ArrayList<ClipInfo> items = new ArrayList<ClipInfo>();
        // An empty result makes moveToFirst false, so items stays empty and the adapter below
        // shows an empty list.
        if (cursor.moveToFirst()) {
            int durationColumn = cursor
                    .getColumnIndexOrThrow(Media.DURATION);
            int dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
            int idColumn = cursor.getColumnIndex(Media._ID);
            int titleColumn = cursor.getColumnIndexOrThrow(Media.TITLE);
            int sizeColumn = cursor.getColumnIndexOrThrow(Media.SIZE);
            do {
                ClipInfo clip = new ClipInfo();
                long id = cursor.getInt(idColumn);
                String path = cursor.getString(dataColumn);
                String title = cursor.getString(titleColumn);
                String duration = cursor.getString(durationColumn);
                String size = cursor.getString(sizeColumn);
                clip.setPath(path);
                clip.setTitle(title);
                clip.setDuration(duration);
                // One ClipInfo per cursor row, in the same order, so list position n and cursor
                // row n describe the same video.
                items.add(clip);
            } while (cursor.moveToNext());

        }
        // The click listener is attached only here, so taps do nothing until a load has succeeded.
        listView.setAdapter(new VideoGridAdapter(this, items));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        initInterstitial(this);
        loadAd();
        // Must precede loadVideos, which sets the adapter on listView.
        findViews();
        // Runtime permission checks exist only from API 23; on older releases the manifest grant
        // applies and the list loads straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 5 is the only code onRequestPermissionsResult handles.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        } else {
            loadVideos();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // moveToPosition returns false for a row outside the cursor, and then nothing is launched
        // and no ad is shown.
        if (cursor.moveToPosition(position)) {
            int dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
            String videoPath = cursor.getString(dataColumn);
            Bundle bundle = new Bundle();
            // AddAudioActivity and CompressVideoActivity read this path back with
            // getString("key").
            bundle.putString("key", videoPath);
            // Opens the editing tool chosen by the "position" extra
            switch(getPosition()){
                // Each case launches its screen and then calls showAd. Values 0 to 11 map in order
                // to add audio, trim, extract audio, image, GIF, mute, fast motion, slow motion,
                // crop, image series, compress and rotate. Any other value, such as 12, matches no
                // case, so nothing opens and no ad is shown.
                case 0:Intent intent = new Intent(this, AddAudioActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 1:intent = new Intent(this, TrimVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 2:intent = new Intent(this,ExtractAudioActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 3: intent = new Intent(this,ImageActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 4: intent = new Intent(this, GifActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 5: intent = new Intent(this, MuteVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 6: intent = new Intent(this,FastMotionActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 7: intent = new Intent(this,SlowMotionActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 8: intent = new Intent(this,CropVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 9: intent = new Intent(this,ImageSeriesActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 10: intent = new Intent(this,CompressVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
                case 11: intent = new Intent(this,RotateVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    showAd();
                    break;
            }

        }
    }

    /**
     * checkSelfPermission and shouldShowRequestPermissionRationale need API 23; this callback only
     * follows requestPermissions, which onCreate calls only on those releases.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any request code other than 5 are ignored.
        switch (requestCode) {
            case 5: {
                // On grant the list loads. On denial the same request is made again while the user
                // can still be asked, so the prompt returns each time it is refused until the user
                // chooses not to be asked again. An interrupted request has empty results and does
                // neither.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadVideos();
                } else if (grantResults.length > 0
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                }
            }

        }
    }
}
