/*
 * Previews a video from the launching intent and, on save, writes a rotated MP4 copy of it in the
 * background. onCreate starts the interstitial ad loading, then initViews binds the controls,
 * registers a radio-group listener that keeps the rotation field current, reads the source path
 * and starts playback. A 100 ms handler loop mirrors the playback position on the seek bar, and
 * seek touches stop and restart that loop. The export task turns the rotation value into a filter
 * string and runs applyVideoFilter. It then scans the output into the media store and opens the
 * share screen with its path, showing the ad if it is loaded.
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

public class RotateVideoActivity  extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Every post and removal of progressUpdater uses this handler, so one removeCallbacks call
     * ends the loop.
     */
    private final Handler       handler       = new Handler();
    LinearLayout                saveButton;
    private VideoView           videoView;
    private ImageView           playButton;
    private SeekBar             seekBar;
    private TextView            durationText;

    private String              videoPath;
    private RadioGroup rotateGroup;
    private RadioButton rotate90Button;
    private RadioButton rotate180Button;
    private RadioButton rotate270Button;

    /**
     * Holds 1, 2 or 3, set from rb90, rb180 or rb270. It starts at 1, so saving without touching
     * the group exports with transpose=1.
     */
    int rotation=1;
    /**
     * Written by the export task from rotation and passed to applyVideoFilter.
     */
    String rotateFilter;
    private int checkedRadioId;

    private InterstitialAd interstitialAd;

    /**
     * Copies position and duration into the seek bar, so the bar works in milliseconds. It then
     * reposts itself 100 ms later and refreshes the label, and keeps running until removed, even
     * while paused.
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
     * The listener logs failed loads and reloads after a dismissal, so the next save can show a
     * fresh ad.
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
     * Playback always starts together with the progress loop.
     */
    private void startVideo() {
        videoView.start();
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Skips loading if the ad object has not been created yet.
     */
    private void loadInterstitialAd () {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }



    /**
     * Requires setContentView first; the radio listener must be registered before the user can
     * change the choice, or rotation would stay at its default.
     */
    public void initViews() {
        videoView = (VideoView) findViewById(R.id.vvVideoView);
        playButton = (ImageView) findViewById(R.id.btnvideoPlay);
        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        durationText = (TextView) findViewById(R.id.txtDuration);
        saveButton = (LinearLayout)findViewById(R.id.savevideo);
        rotateGroup=(RadioGroup)findViewById(R.id.myRadioGroup);
        // Updates rotation on each change. An id other than the three buttons leaves the previous
        // value unchanged.
        rotateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId==R.id.rb90){
                    rotation=1;
                }

                else
                {
                    if(checkedId==R.id.rb180){
                        rotation=2;
                    }
                    else{
                        if(checkedId==R.id.rb270){
                            rotation=3;
                        }
                    }
                }

            }
        });
        rotate90Button=(RadioButton)findViewById(R.id.rb90);
        rotate180Button=(RadioButton)findViewById(R.id.rb180);
        rotate270Button=(RadioButton)findViewById(R.id.rb270);


        seekBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);


        readVideoPath();

        Uri videouri = Uri.parse(videoPath);
        videoView.setVideoURI(videouri);

        // The pause icon matches the immediate start below.
        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();
    }


    /**
     * The icon always shows the next action: play while paused, pause while playing.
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
     * Throws if the intent has no extras; the "key" extra must name the source video.
     */
    public void readVideoPath() {
        Bundle extrass = getIntent().getExtras();
        videoPath = extrass.getString("key");
    }

    /**
     * Only an ad that has finished loading is shown; otherwise nothing happens.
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
                // The export itself reads rotation, which the group listener has already kept in
                // step with the checked button.
                checkedRadioId = rotateGroup.getCheckedRadioButtonId();

               new RotateVideoExportTask().execute();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video);
        initInterstitialAd(this);
        loadInterstitialAd();

        initViews();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(RotateVideoActivity.this.seekBar.getProgress());
        scheduleProgressUpdate();
    }

    private class RotateVideoExportTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog  progressDialog;
        private String  outputPath;

        protected Void doInBackground(Void... nothing) {

            // The name is unique to the second. The same path is written, scanned and then handed
            // to the share screen.
            String time = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            outputPath =EditorUtils.storageRoot+ EditorUtils.appFolder+"/" + "Rotate_" + time + ".mp4";
            // Maps rotation to a filter: 1 gives transpose=1, 3 gives transpose=2, and 2 chains
            // transpose=2 twice. If rotation held any other value, rotateFilter would keep its
            // earlier value, which is null on the first export.
            if(rotation==1){
                rotateFilter="transpose=1";
            }
            else
            {
                if(rotation==2){
                    rotateFilter="transpose=2,transpose=2";
                }
                else{
                    if(rotation==3){
                        rotateFilter="transpose=2";
                    }
                }
            }

            // Blocks until the filtered file is written, so the scan that follows sees the
            // finished output.
            VideoProcessor.applyVideoFilter(videoPath, rotateFilter, outputPath);
            // Registers the result as MP4 so it appears in media listings.
            MediaScannerConnection.scanFile(RotateVideoActivity.this, new String[] { outputPath }, new String[] { "video/mp4" }, null);

            System.out.println("input = " + videoPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        /**
         * Runs on the main thread before doInBackground; the dialog is not cancelable, so it stays
         * up until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RotateVideoActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then hands the same outputPath to the share screen under
            // "outputvideo".
            progressDialog.dismiss();
            Intent mIntent = new Intent(RotateVideoActivity.this, ShareActivity.class);
            mIntent.putExtra("outputvideo", outputPath);
            startActivity(mIntent);
            // The ad is shown after the share screen is started, so it appears over it when
            // loaded.
            showAdIfReady();
        }
    }
}
