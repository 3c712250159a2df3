/*
 * Plays a video whose path arrives in the launching intent and exports a sped-up MP4 copy.
 * loadContent wires the views, reads the path, and starts playback. A runnable that reposts itself
 * on the main-thread handler keeps the seek bar and time label in step with the player, and the
 * seek bar callbacks suspend that polling during a drag. The radio group writes the shared speed
 * field, and the save button starts FastMotionExportTask, which turns speed into a
 * timestamp-scaling filter, writes the file through VideoProcessor, and opens ShareActivity with
 * the result. The interstitial ad is loaded in onCreate, reloaded after each dismissal, and shown
 * after an export only if it has loaded.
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

public class FastMotionActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Stays null until initInterstitial runs, which is why loadInterstitial and showInterstitial
     * check for null.
     */
    private InterstitialAd interstitialAd;

    private RadioGroup speedGroup;

    private RadioButton radio1x, radio2x, radio3x, radio4x, radio5x;

    LinearLayout saveVideo;

    private VideoView videoView;

    private ImageView playButton;

    private TextView durationText;

    private SeekBar seekBar;

    private String videoPath;

    /**
     * Created on the thread that builds the activity, so progressUpdater runs where it may touch
     * the views; onDestroy removes its pending posts.
     */
    private final Handler handler = new Handler();

    private int selectedRadioId;

    /**
     * Multiplier picked in the radio group, from 1 to 5; the export task reads it on its worker
     * thread to choose the filter.
     */
    int speed = 1;

    /**
     * Copies the player position in milliseconds into the seek bar, sets the max to the duration,
     * reposts itself for 100 ms later and refreshes the label. Because it always reposts, it keeps
     * polling while paused until removeCallbacks is called.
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
     * The placement ID comes from the fb_inter string resource; this must run before
     * loadInterstitial, which otherwise does nothing.
     */
    private void initInterstitial(Context context) {

        interstitialAd = new InterstitialAd(FastMotionActivity.this, context.getResources().getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("error ads", " " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A shown ad is not shown again, so a new one is requested right away for the next
                // export.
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
     * Starts playback and queues the first poll 100 ms later; the poll then keeps itself going.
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
     * Needs setContentView to have run first, because every findViewById here looks in that
     * layout. The path must be read before the URI is built, and playback starts at once.
     */
    public void loadContent() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        saveVideo = (LinearLayout) findViewById(R.id.savevideo);
        speedGroup = (RadioGroup) findViewById(R.id.myRadioGroup);

        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to its multiplier; an unknown id leaves speed unchanged.
                if (checkedId == R.id.rb1x) {
                    speed = 1;
                } else if (checkedId == R.id.rb2x) {
                    speed = 2;
                } else if (checkedId == R.id.rb3x) {
                    speed = 3;
                } else if (checkedId == R.id.rb4x) {
                    speed = 4;
                } else if (checkedId == R.id.rb5x) {
                    speed = 5;
                }
            }
        });

        radio1x = (RadioButton) findViewById(R.id.rb1x);
        radio2x = (RadioButton) findViewById(R.id.rb2x);
        radio3x = (RadioButton) findViewById(R.id.rb3x);
        radio4x = (RadioButton) findViewById(R.id.rb4x);
        radio5x = (RadioButton) findViewById(R.id.rb5x);

        seekBar.setOnSeekBarChangeListener(this);
        saveVideo.setOnClickListener(this);
        playButton.setOnClickListener(this);

        readVideoPath();

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);

        // Shows the pause icon because playback begins immediately below.
        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();
    }

    /**
     * Swaps the icon to match the new state and restarts polling on resume.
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

    /**
     * The intent must carry extras with a "key" string, because getExtras() returns null when
     * there are none and this line would then throw.
     */
    public void readVideoPath() {
        videoPath = getIntent().getExtras().getString("key");
    }

    /**
     * Does nothing when no ad has finished loading, so an export never waits on an ad.
     */
    public void showInterstitial() {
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
                selectedRadioId = speedGroup.getCheckedRadioButtonId();
                // Each tap starts a new task; the non-cancelable dialog it shows blocks further
                // taps until it finishes.
                new FastMotionExportTask().execute();
                break;
        }
    }

    /**
     * Activity field that the export task reassigns on each run from the current speed.
     */
    String filter;

    /**
     * onPreExecute shows a dialog on the UI thread, doInBackground runs exportVideo on a worker
     * thread, and onPostExecute hands the file to ShareActivity on the UI thread.
     */
    private class FastMotionExportTask extends AsyncTask<Void, Void, Void> {
        private String outputPath;
        ProgressDialog progressDialog;

        protected Void exportVideo(Void... voids) {
            // The hour-minute-second-day-month-year stamp makes each export name unique per
            // second; two exports in the same second get the same path.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/Fast_" + timeStamp + ".mp4";

            // setpts multiplies each frame's presentation timestamp. The factor is smaller than
            // the label suggests: for example, "3x" sets speed 3 and picks 0.25, so a 20 s clip
            // lasts about 5 s, four times faster. Speed 1 still halves the length.
            if (speed == 1) {
                filter = "setpts=0.50*PTS";
            } else if (speed == 2) {
                filter = "setpts=0.33*PTS";
            } else if (speed == 3) {
                filter = "setpts=0.25*PTS";
            } else if (speed == 4) {
                filter = "setpts=0.20*PTS";
            } else if (speed == 5) {
                filter = "setpts=0.16*PTS";
            }

            // Runs on the worker thread, so a long encode blocks only the dialog and not the UI.
            VideoProcessor.applyFilter(videoPath, filter, outputPath);
            // Registers the new MP4 with the media store so gallery apps can see it.
            MediaScannerConnection.scanFile(FastMotionActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);

            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        /**
         * Runs on the UI thread after the background work; outputPath was set in exportVideo, and
         * ShareActivity receives it under "outputvideo".
         */
        protected void onExportFinished(Void result) {
            progressDialog.dismiss();
            Intent intent = new Intent(FastMotionActivity.this, ShareActivity.class);
            intent.putExtra("outputvideo", outputPath);
            startActivity(intent);
            // The ad is shown after ShareActivity is launched, so it appears over that screen if
            // it has loaded.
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
            // Indeterminate and not cancelable, so it stays until onExportFinished dismisses it.
            progressDialog = new ProgressDialog(FastMotionActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_motion);
        // The ad must exist before it is loaded, and the layout must be set before loadContent
        // looks up views.
        initInterstitial(FastMotionActivity.this);
        loadInterstitial();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop so it cannot touch the player after the activity is destroyed.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses polling so the loop does not move the thumb while the user drags it.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Seeks to the released position in milliseconds, then resumes polling; removing callbacks
        // first keeps only one loop queued.
        videoView.seekTo(this.seekBar.getProgress());
        scheduleProgress();
    }
}
