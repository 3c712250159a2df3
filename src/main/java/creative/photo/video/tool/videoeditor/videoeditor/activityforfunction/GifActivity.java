/*
 * Plays a video whose path arrives in the launching intent and converts it to an animated GIF.
 * loadContent wires the views, reads the path, and starts playback. A self-reposting runnable on
 * the main-thread handler keeps the seek bar and time label in step every 100 ms, and the seek bar
 * callbacks suspend it during a drag. The save button starts GifExportTask, which writes a
 * timestamped .gif through VideoProcessor on a worker thread and then opens ShareActivity with it.
 * The interstitial ad is loaded in onCreate, reloaded after each dismissal, and shown after an
 * export only if loaded.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activityforfunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class GifActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    LinearLayout saveButton;

    private VideoView videoView;

    private ImageView playButton;

    private SeekBar seekBar;

    private TextView durationText;

    private String videoPath;

    /**
     * Null until initInterstitial runs, which is why the load and show helpers check for null.
     */
    private InterstitialAd interstitialAd;

    /**
     * Bound to the creating thread so progressUpdater may update views; onDestroy removes its
     * posts.
     */
    private final Handler handler = new Handler();

    /**
     * Mirrors the player position and duration in milliseconds onto the seek bar, then reposts
     * itself for 100 ms later. It keeps polling even while paused until callbacks are removed.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
            durationText.setText("" + EditorUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };

    /**
     * Uses the fb_inter string resource as the placement ID; loadInterstitial does nothing until
     * this has run.
     */
    private void initInterstitial(Context context) {

        interstitialAd = new InterstitialAd(GifActivity.this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("error ads", " " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a fresh ad after each dismissal so the next export can show one.
                loadInterstitial();
            }


            @Override
            public void onAdLoaded(Ad ad) {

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
        });
    }

    /**
     * Starts playback and queues the first progress poll 100 ms later.
     */
    private void startVideo() {
        videoView.start();
        scheduleProgress();
    }

    private void scheduleProgress() {
        handler.postDelayed(progressUpdater, 100);
    }


    private void loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Needs the layout set first for findViewById; the path is read before the URI is built, then
     * playback starts.
     */
    public void loadContent() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        saveButton = (LinearLayout) findViewById(R.id.savevideo);

        seekBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        readVideoPath();

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        // Pause icon because playback starts immediately.
        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();
    }

    /**
     * Keeps the icon opposite to the current state and restarts polling on resume.
     */
    public void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            startVideo();
        }
    }

    public void readVideoPath() {
        // Requires a "key" string in the intent extras; getExtras() is null without extras and
        // this throws.
        videoPath = getIntent().getExtras().getString("key");
    }

    public void showInterstitial() {
        // Skips silently when no ad is loaded yet.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlay();
                break;

            case R.id.savevideo:
                // A new task per tap; its non-cancelable dialog blocks further taps while
                // converting.
                new GifExportTask().execute();
                break;
        }
    }

    /**
     * onPreExecute runs on the UI thread, doInBackground does the conversion on a worker thread,
     * and onPostExecute dismisses the dialog and opens the share screen.
     */
    private class GifExportTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;
        ProgressDialog progressDialog;

        protected Void exportVideo(Void... voids) {
            // The stamp is unique only to the second, so two exports in the same second share a
            // file name.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // No separator follows "Gif", so the name is the prefix joined directly to the stamp,
            // ending in .gif.
            outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/Gif" + timeStamp + ".gif";
            // Blocks the worker thread until conversion returns, which is why it runs inside
            // doInBackground.
            VideoProcessor.convertToGif(videoPath, outputPath);

            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        /**
         * UI-thread step; outputPath was set in exportVideo before this runs and is passed under
         * "outputvideo".
         */
        protected void onExportFinished(Void result) {
            progressDialog.dismiss();
            Intent intent = new Intent(GifActivity.this, ShareActivity.class);
            intent.putExtra("outputvideo", outputPath);
            startActivity(intent);

            showInterstitial();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return exportVideo(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            onExportFinished(result);
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so it stays up until onExportFinished.
            progressDialog = new ProgressDialog(GifActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        // Creates the ad before requesting it, and sets the layout before loadContent looks up
        // views.
        initInterstitial(GifActivity.this);
        loadInterstitial();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        // Ends the polling loop so it does not outlive the activity.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so the thumb is not overwritten mid-drag.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Seeks to the dropped position, then restarts a single polling loop.
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgress();
    }
}
