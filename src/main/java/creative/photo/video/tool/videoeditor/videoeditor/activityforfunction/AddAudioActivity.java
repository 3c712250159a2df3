/*
 * Plays the video whose path arrives in the "key" extra, lets the user pick an audio track from
 * MediaStore, and on save mixes the two through VideoProcessor.mixAudio in an AsyncTask. The
 * result goes to a timestamped mp4 under EditorUtils.storageRoot plus appFolder, and ShareActivity
 * is then opened with that path. A main-thread Handler re-posts a runnable every 100 ms to move
 * the seek bar and refresh the time text. Dragging stops that polling, and releasing seeks the
 * VideoView and restarts it. Saving is refused until onActivityResult has set audioPath, and a
 * Facebook interstitial loaded in onCreate is shown once the share screen has been launched.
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
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.io.File;
import java.util.Date;

public class AddAudioActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView durationText;
    TextView audioNameView;
    LinearLayout saveLayout;
    private Button addAudioButton;
    private InterstitialAd interstitialAd;
    /**
     * Created with the activity on the UI thread, so posted runnables run there and may touch
     * views.
     */
    private final Handler handler = new Handler();
    /**
     * inputPath comes from the intent; audioPath stays null until an audio pick succeeds, and null
     * blocks saving.
     */
    private String inputPath, audioPath;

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
            // Progress and max are both in milliseconds from the VideoView, so at 2500 of 10000 ms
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
        addAudioButton = (Button) findViewById(R.id.btnAddAudio);
        audioNameView = (TextView) findViewById(R.id.audioname);

        seekBar.setOnSeekBarChangeListener(this);
        saveLayout.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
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
        inputPath = bundle.getString("key");
    }

    public void pickAudio() {
        Intent pick = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the one onActivityResult accepts.
        startActivityForResult(pick, 1);
    }

    public void showAdIfReady() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves audioPath and the label unchanged, so an
        // earlier choice remains in effect.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // The path is resolved once for the label and again for audioPath; if resolution
                // or new File throws, the catch leaves both unchanged.
                String src = EditorUtils.getPathFromUri(getApplicationContext(), data.getData());
                File file = new File(src);
                audioPath = EditorUtils.getPathFromUri(getApplicationContext(), data.getData());
                audioNameView.setText(file.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
            case R.id.btnAddAudio:
                pickAudio();
                break;
            case R.id.savevideo:
                if (audioPath != null) {
                    // The path check here is the only guard; the task itself never tests
                    // audioPath.
                    new MixAudioTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);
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

    private class MixAudioTask extends AsyncTask<Void, Void, Void> {

        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The timestamp runs down to seconds, so saves made in different seconds get different
            // file names.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();

            outputPath = EditorUtils.storageRoot + EditorUtils.appFolder + "/Mix_" + timeStamp + ".mp4";
            VideoProcessor.mixAudio(inputPath, audioPath, outputPath);
            // Asks the media scanner to index the new file so MediaStore queries, such as the
            // video list, can find it; no completion callback is given.
            MediaScannerConnection.scanFile(AddAudioActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + inputPath);
            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the dialog can be dismissed and the next
            // activity started here.
            onMixFinished(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddAudioActivity.this);
            progressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, which blocks further taps until the mix finishes.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        protected void onMixFinished(Void result) {
            progressDialog.dismiss();
            Intent i = new Intent(AddAudioActivity.this, ShareActivity.class);
            i.putExtra("outputvideo", outputPath);
            startActivity(i);
            // Shows the ad only if one has finished loading by now; otherwise only the share
            // screen appears.
            showAdIfReady();
        }
    }
}
