/*
 * Previews a video passed in through the launching intent and, on save, exports a muted MP4 copy
 * of it in the background. onCreate starts the interstitial ad loading, then initViews binds the
 * views, reads the source path and begins playback at once. A handler loop that reposts itself
 * every 100 ms mirrors the playback position on the seek bar and label; dragging the bar stops the
 * loop and restarts it after seeking. The export task runs muteVideo, registers the result with
 * the media scanner, opens the share screen with the new path, and shows the ad when one is ready.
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

public class MuteVideoActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Shared by every post and removal of progressUpdater, so one removeCallbacks call stops the
     * loop wherever it was scheduled.
     */
    private final Handler       handler       = new Handler();
    LinearLayout                saveButton;
    private VideoView           videoView;
    private ImageView           playButton;
    private SeekBar             seekBar;
    private TextView            durationText;

    private String              videoPath;

    private InterstitialAd interstitialAd;

    /**
     * Each run copies position and duration into the seek bar, so its progress and max are in
     * milliseconds. It then queues itself again 100 ms later and refreshes the time label. It
     * stops only through removeCallbacks, so it also keeps firing while paused.
     */
    private Runnable            progressUpdater = new Runnable() {
                                                    public void run() {
                                                        seekBar.setProgress(videoView.getCurrentPosition());
                                                        seekBar.setMax(videoView.getDuration());
                                                        handler.postDelayed(this, 100);
                                                        durationText.setText("" + EditorUtils.formatDuration(videoView.getCurrentPosition()));
                                                    }
                                                };



    /**
     * Ad unit id comes from resources. The listener only logs errors and reloads after a
     * dismissal, so a loaded ad is available again for the next save.
     */
    private void initInterstitialAd (Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("error ads"," " + adError.getErrorMessage());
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
                loadInterstitialAd();
            }
        });
    }


    /**
     * Playback and the progress loop always start together here.
     */
    private void startVideo() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Guards against being called before the ad object exists.
     */
    private void loadInterstitialAd () {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }



    /**
     * Requires setContentView to have run, since it looks up each control, registers this activity
     * for clicks and seek events, then plays the URI built from readVideoPath. The pause icon is
     * set because playback starts immediately.
     */
    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        saveButton = (LinearLayout)findViewById(R.id.savevideo);
        seekBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);


        readVideoPath();

        Uri videouri = Uri.parse(videoPath);
        videoView.setVideoURI(videouri);

        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();
    }


    /**
     * Keeps the icon showing the opposite of the current state, so it reads as the next action.
     */
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);

        } else {
            playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
            startVideo();
        }
    }


    /**
     * Fails with an exception when the intent has no extras; the "key" extra must hold the source
     * path.
     */
    public void readVideoPath() {
        Bundle extrass = getIntent().getExtras();
        videoPath = extrass.getString("key");
    }

    /**
     * Only a fully loaded ad is shown; if none is ready, the call does nothing.
     */
    public void showAdIfReady () {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnvideoPlay:
                togglePlayPause();
                break;

            // Save needs no input here; each tap starts a new export task.
            case R.id.savevideo:

                new MuteVideoExportTask().execute();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_video);
        initInterstitialAd(this);
        // Loading starts before the views exist so it overlaps playback and export.
        loadInterstitialAd();

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clears the loop before teardown so no pending run reaches destroyed views.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses position updates during a drag so the thumb stays where the user holds it.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // The progress value is a millisecond offset because max was set from getDuration; for
        // example, progress 12000 seeks to 12 s.
        videoView.seekTo(MuteVideoActivity.this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    /**
     * Background export: the dialog is shown and dismissed on the main thread, while muteVideo and
     * the scan run on the worker thread. outputPath carries the result from the worker to
     * onPostExecute.
     */
    private class MuteVideoExportTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog  progressDialog;
        private String  outputPath;

        protected Void doInBackground(Void... nothing) {

            // A new timestamp per run keeps output names apart down to the second.
            String time = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath =EditorUtils.storageRoot+ EditorUtils.appFolder+"/" + "Mute_" + time + ".mp4";

            // Runs synchronously, so the scan below only starts after this call returns.
            VideoProcessor.muteVideo(videoPath, outputPath);
            // The file is registered with the media store as MP4 under the same path that
            // muteVideo wrote to.
            MediaScannerConnection.scanFile(MuteVideoActivity.this, new String[] { outputPath }, new String[] { "video/mp4" }, null);

            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MuteVideoActivity.this);
            progressDialog.setIndeterminate(true);
            // Blocks back presses and outside touches until the export finishes.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            Intent mIntent = new Intent(MuteVideoActivity.this, ShareActivity.class);
            mIntent.putExtra("outputvideo", outputPath);
            startActivity(mIntent);
            // The ad appears only after the share screen has been launched.
            showAdIfReady();
        }
    }
}
