/*
 * Plays the video whose path arrives in the "key" extra and re-encodes it at one of three
 * resolutions through VideoProcessor.compressVideo in an AsyncTask. The output is a timestamped
 * mp4 under EditorUtils.storageRoot plus appFolder, and ShareActivity then opens with its path. A
 * radio group sets the int quality, and the background task maps that to a size string just before
 * compressing. A main-thread Handler re-posts a progress runnable every 100 ms for the seek bar
 * and time text, which is paused while the user drags. A Facebook interstitial is loaded in
 * onCreate, shown after the share screen is launched and reloaded when dismissed.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.activity.ShareActivity;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;
import creative.photo.video.tool.videoeditor.videoeditor.media.VideoProcessor;

import java.util.Date;

public class CompressVideoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    LinearLayout saveLayout;
    private RadioGroup qualityGroup;
    private RadioButton option320Button;
    private RadioButton option640Button;
    private RadioButton option720Button;
    private int checkedId;
    String compressSize;
    private InterstitialAd interstitialAd;

    /**
     * Created with the activity on the UI thread, so posted runnables run there and may update
     * views.
     */
    private final Handler handler = new Handler();
    private String inputPath;
    /**
     * Starts at 1, so saving with no radio button changed compresses to 320x240.
     */
    int quality = 1;

    /**
     * Callback onInterstitialDismissed() calls loadInterstitial(), which calls interstitialAd.loadAd().
     */
    private void initInterstitial(Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError err) {
                Log.e("error ads", " " + err.getErrorMessage());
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

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitial();
            }
        });
    }

    private void startPlayback() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        // Posts once; the repetition comes from progressRunnable posting itself again.
        handler.postDelayed(progressRunnable, 100);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress and max are both in milliseconds from the VideoView, so at 3000 of 12000 ms
            // the thumb sits a quarter of the way along.
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // The loop continues until removeCallbacks runs in onDestroy or when a seek drag
            // starts.
            handler.postDelayed(this, 100);
            durationText.setText(EditorUtils.formatDuration(videoView.getCurrentPosition()) + "");
        }
    };

    private void loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void initViews() {

        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        saveLayout = (LinearLayout) findViewById(R.id.savevideo);
        qualityGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only these three ids change quality; any other checked id keeps the last value.
                if (i == R.id.rb320) {
                    quality = 1;
                } else if (i == R.id.rb640) {
                    quality = 2;
                } else if (i == R.id.rb720) {
                    quality = 3;
                }
            }
        });
        option320Button = (RadioButton) findViewById(R.id.rb320);
        option640Button = (RadioButton) findViewById(R.id.rb640);
        option720Button = (RadioButton) findViewById(R.id.rb720);

        seekBar.setOnSeekBarChangeListener(this);
        saveLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Must run before the Uri is built, because inputPath is null until then.
        readInputPath();
        Uri uri = Uri.parse(inputPath);
        videoView.setVideoURI(uri);
        // Shows the pause icon because playback starts immediately below.
        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startPlayback();
    }

    public void togglePlayback() {
        // The button icon always shows the action the next tap will perform: play while paused,
        // pause while playing.
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            startPlayback();
        }
    }

    public void readInputPath() {
        Bundle bundle = getIntent().getExtras();
        // The "key" extra is the file path VideoListActivity read from MediaStore's DATA column.
        inputPath = bundle.getString("key");
    }

    public void showAdIfReady() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
            case R.id.savevideo:
                checkedId = qualityGroup.getCheckedRadioButtonId();
                // The task reads quality, not checkedId, so the size comes from the last radio
                // change seen by the listener.
                new CompressTask().execute();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_video);
        // Creation precedes loadInterstitial, which does nothing while interstitialAd is null.
        initInterstitial(this);
        loadInterstitial();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending progress update so it cannot run against this activity's views after
        // destruction.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so the thumb is not pulled back to the playback position while the user
        // drags it.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        // Progress is in milliseconds, matching seekTo, and polling resumes after the seek.
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    private class CompressTask extends AsyncTask<Void, Void, Void> {

        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The timestamp runs down to seconds, so saves made in different seconds get different
            // file names.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();

            outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/Compress_" + timeStamp + ".mp4";

            // Map the selected quality option to an output resolution
            if (quality == 1) {
                compressSize = "320x240";
            } else if (quality == 2) {
                compressSize = "640x480";
            } else if (quality == 3) {
                compressSize = "720x480";
            }

            // For example, choosing rb640 sets quality to 2, which gives "640x480" here.
            VideoProcessor.compressVideo(inputPath, compressSize, outputPath);
            System.out.println("input = " + inputPath);
            System.out.println("output = " + outputPath);
            // Asks the media scanner to index the new file so MediaStore queries, such as the
            // video list, can find it; no completion callback is given.
            MediaScannerConnection.scanFile(CompressVideoActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the dialog can be dismissed and
            // ShareActivity started here.
            onCompressFinished(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CompressVideoActivity.this);
            progressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, which blocks further taps until compression
            // finishes.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        protected void onCompressFinished(Void result) {
            progressDialog.dismiss();
            Intent i = new Intent(CompressVideoActivity.this, ShareActivity.class);
            i.putExtra("outputvideo", outputPath);
            startActivity(i);
            // Shows the ad only if one has finished loading by now; otherwise only the share
            // screen appears.
            showAdIfReady();
        }
    }
}
