/*
 * Plays the video whose path arrives in the "key" intent extra and slows it down when the user
 * saves. The radio group picks one of five speeds into speedFactor, and SlowMotionExportTask turns
 * that into a setpts multiplier. The task passes it to VideoProcessor.applyFilter on a background
 * thread, registers the new file with the media scanner and opens ShareActivity with its path.
 * While the video plays, a Handler runnable moves the seek bar and time label every 100 ms, and it
 * is paused and resumed around user drags. An interstitial ad is built and loaded in onCreate,
 * reloaded after each dismissal and shown after an export if it has loaded.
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

public class SlowMotionActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private RadioGroup speedGroup;
    private RadioButton radio1x;
    private RadioButton radio2x;
    private RadioButton radio3x;
    private RadioButton radio4x;
    private RadioButton radio5x;
    private int selectedSpeedId;
    private final Handler handler = new Handler();
    private ImageView playButton;
    LinearLayout saveButton;
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView durationText;
    private String videoPath;
    /**
     * Speed choice from 1 to 5, written by the radio group listener; it starts at 1, so saving
     * without touching the radios still applies the 1.5 multiplier.
     */
    int speedFactor = 1;
    /**
     * setpts expression built in exportVideo on the background thread, then handed to
     * VideoProcessor.applyFilter.
     */
    String speedFilter;

    private InterstitialAd interstitialAd;

    /**
     * Builds the interstitial from the fb_inter string resource; the listener's onInterstitialDismissed callback starts
     * another load.
     */
    private void initInterstitialAd(final Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("error ads", " " + error.getErrorMessage());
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

    /**
     * The null check lets this run before initInterstitialAd, but onCreate calls
     * initInterstitialAd first so a load really happens.
     */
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
        saveButton = (LinearLayout) findViewById(R.id.savevideo);

        speedGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        // Maps each radio id to its factor; an id not listed here leaves the previous factor in
        // place.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1x) {
                    speedFactor = 1;
                } else if (checkedId == R.id.rb2x) {
                    speedFactor = 2;
                } else if (checkedId == R.id.rb3x) {
                    speedFactor = 3;
                } else if (checkedId == R.id.rb4x) {
                    speedFactor = 4;
                } else if (checkedId == R.id.rb5x) {
                    speedFactor = 5;
                }
            }
        });

        radio1x = (RadioButton) findViewById(R.id.rb1x);
        radio2x = (RadioButton) findViewById(R.id.rb2x);
        radio3x = (RadioButton) findViewById(R.id.rb3x);
        radio4x = (RadioButton) findViewById(R.id.rb4x);
        radio5x = (RadioButton) findViewById(R.id.rb5x);

        seekBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // getExtras() returns null when the intent has no extras, so the launching screen must
        // supply "key" before the URI is built.
        readVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        // The icon shows pause because playback starts at once, and togglePlayPause reads
        // isPlaying to flip it.
        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();
    }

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
     * Every start also schedules the progress runnable, which then keeps reposting itself.
     */
    private void startVideo() {
        videoView.start();
        scheduleProgressUpdate();
    }


    public void readVideoPath() {
        videoPath = getIntent().getExtras().getString("key");
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Reposts itself every 100 ms until removed by a touch or onDestroy. The max is re-read on
     * each tick because the duration is only known once the player is prepared. The seek bar
     * therefore works in milliseconds.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {

            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);

            durationText.setText("" + EditorUtils.formatDuration(videoView.getCurrentPosition()));

        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the timer so it does not drag the thumb back to the playback position while the
        // user is moving it.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Removes any pending tick before rescheduling, so only one chain of ticks is left. The
        // progress is in ms, matching seekTo.
        handler.removeCallbacks(progressRunnable);
        videoView.seekTo(SlowMotionActivity.this.seekBar.getProgress());
        scheduleProgressUpdate();

    }

    private void scheduleProgressUpdate() {

        handler.postDelayed(progressRunnable, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                togglePlayPause();
                break;
            case R.id.savevideo:
                // The ids are captured at save time, but the export reads speedFactor, which the
                // listener has already set.
                selectedSpeedId = speedGroup.getCheckedRadioButtonId();
                new SlowMotionExportTask().execute();
                break;

        }
    }

    /**
     * onPreExecute runs on the UI thread and shows a non-cancelable dialog. doInBackground runs
     * the export off that thread, and onPostExecute returns to the UI thread to dismiss the dialog
     * and open ShareActivity.
     */
    private class SlowMotionExportTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SlowMotionActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            return exportVideo(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onExportComplete(result);
        }

        protected Void exportVideo(Void... params) {

            // The file name has one-second resolution, so two saves within the same second produce
            // the same output path.
            String timestamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/" + "Slow_" + timestamp + ".mp4";

            // Factor n gives a multiplier of 1 + 0.5n. For example, 3 gives 2.5*PTS, so a 10 s
            // clip plays for about 25 s.
            if (speedFactor == 1) {
                speedFilter = "setpts=1.5*PTS";
            } else if (speedFactor == 2) {
                speedFilter = "setpts=2*PTS";
            } else if (speedFactor == 3) {
                speedFilter = "setpts=2.5*PTS";
            } else if (speedFactor == 4) {
                speedFilter = "setpts=3*PTS";
            } else if (speedFactor == 5) {
                speedFilter = "setpts=3.5*PTS";
            }

            VideoProcessor.applyFilter(videoPath, speedFilter , outputPath);
            // Scanning makes the new mp4 visible to other apps. The null callback means completion
            // is not awaited.
            MediaScannerConnection.scanFile(SlowMotionActivity.this, new String[] {
                    outputPath
            }, new String[] {
                    "video/mp4"
            }, null);

            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        protected void onExportComplete(Void result) {

            // Runs on the UI thread after the export, so the views and the dialog can be touched
            // here.
            progressDialog.dismiss();
            Intent i = new Intent(SlowMotionActivity.this, ShareActivity.class);
            i.putExtra("outputvideo", outputPath);
            startActivity(i);
            // The ad only shows if one has finished loading; otherwise the user just lands on
            // ShareActivity.
            showInterstitial();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slow_motion);

        // The ad must be built before loadInterstitial, which skips the load while the field is
        // still null.
        initInterstitialAd(SlowMotionActivity.this);
        loadInterstitial();

        initViews();

    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps the runnable from touching the seek bar and VideoView
        // after the activity is gone.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }
}
