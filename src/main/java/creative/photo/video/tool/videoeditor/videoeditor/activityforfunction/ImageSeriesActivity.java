/*
 * Plays a video passed in through the launching intent and, on save, runs a background export that
 * pulls a numbered series of JPEG frames from it, using a seconds value the user typed. onCreate
 * starts loading an interstitial ad, then initViews wires the controls, reads the path and starts
 * playback. A runnable that reposts itself on the shared handler keeps the seek bar and time label
 * in step with playback, and seek-bar touches stop and restart that loop. The export task shows a
 * blocking dialog and hands the path, seconds text and output pattern to VideoProcessor. It then
 * opens the share screen and shows the ad if it has loaded.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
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

public class ImageSeriesActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Main-thread handler that carries the progress loop; every post and removal of
     * progressUpdater goes through it, so removeCallbacks here clears every pending run.
     */
    private final Handler       handler       = new Handler();
    LinearLayout                saveButton;
    private VideoView           videoView;
    private ImageView           playButton;
    private SeekBar             seekBar;
    private TextView            durationText;

    private String              videoPath;
    private EditText secondInput;
    /**
     * Raw text from secondInput, captured at save time and passed as a string to extractImages; it
     * is not parsed as a number here.
     */
    private String seconds;

    private InterstitialAd interstitialAd;

    /**
     * Runs every 100 ms on the main thread. It copies the current position into the seek bar and
     * sets the bar's max to the duration, so both are in milliseconds, then reposts itself and
     * updates the label. It keeps running until removeCallbacks is called, including while the
     * video is paused.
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
     * Builds the interstitial from the ad unit id in resources. The listener logs load errors and,
     * once a shown ad is dismissed, starts loading the next one so a later export can show
     * another.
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
     * Starting playback always schedules the progress loop with it, so callers need no separate
     * post except after a seek.
     */
    private void startVideo() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * The null check covers calls made before initInterstitialAd has run.
     */
    private void loadInterstitialAd () {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }



    /**
     * Looks up each view and makes this activity the click and seek listener, then loads the URI
     * from readVideoPath and starts playing. The button shows the pause icon because playback
     * begins at once. It must run after setContentView.
     */
    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        saveButton = (LinearLayout)findViewById(R.id.savevideo);
        secondInput=(EditText)findViewById(R.id.edtSecond);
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
     * The icon shows what the next tap will do: play while paused, pause while playing.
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
     * The launching intent must carry a string extra under "key"; with no extras at all, getExtras
     * returns null and this call throws.
     */
    public void readVideoPath() {
        Bundle extrass = getIntent().getExtras();
        videoPath = extrass.getString("key");
    }

    /**
     * Shows the ad only if loading has finished; otherwise nothing is shown and the flow
     * continues.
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

            case R.id.savevideo:
                // Empty input shows a toast and starts nothing; any non-empty text, including
                // non-digits, goes straight to the export task.
                seconds=secondInput.getText().toString();
               if (secondInput.getText().length()==0){
                   Toast.makeText(getApplicationContext(),"Enter second..",Toast.LENGTH_LONG).show();
               }else {
                   new ImageSeriesExportTask().execute();
                   break;
               }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_series);
        // Ad loading begins here, before playback, so it runs during the whole viewing and export.
        initInterstitialAd(this);
        loadInterstitialAd();

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the loop so that no queued run touches the views after the activity is gone.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop while dragging so it does not overwrite the thumb with the playing
        // position.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        // Progress is already in milliseconds because the loop sets max to getDuration, so it goes
        // straight to seekTo; for example, a thumb at 4500 seeks to 4.5 s.
        videoView.seekTo(ImageSeriesActivity.this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    /**
     * Runs frame extraction off the main thread, with onPreExecute and onPostExecute on the main
     * thread around it; outputPath is set in the background and read back in onPostExecute.
     */
    private class ImageSeriesExportTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog  progressDialog;
        private String  outputPath;

        protected Void doInBackground(Void... nothing) {

            // The timestamp makes each run's file names differ, down to the second.
            String time = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // "%d" is left in the name as the numbered-frame pattern for the extracted images
            outputPath =EditorUtils.storageRoot+ EditorUtils.appFolder+"/"+ EditorUtils.imageFolder + "/ImageSeries_%d" + time + ".jpg";
            // Blocks until extraction returns, and the dialog stays up for that whole time.
            VideoProcessor.extractImages(videoPath,seconds, outputPath);

            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImageSeriesActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog while the export runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            Intent mIntent = new Intent(ImageSeriesActivity.this, ShareActivity.class);
            // The share screen receives the pattern path with %d still in it, not the path of a
            // single frame.
            mIntent.putExtra("outputvideo", outputPath);
            startActivity(mIntent);
            // The ad is shown only after the share screen has been started.
            showAdIfReady();
        }
    }
}
