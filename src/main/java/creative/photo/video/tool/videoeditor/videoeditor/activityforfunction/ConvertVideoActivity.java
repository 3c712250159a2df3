/*
 * Lets the user play a video picked elsewhere and re-encode it into one of six container formats,
 * then opens a share screen on the result. onCreate sets up an interstitial ad, then wires the
 * views, reads the input path from the launching Intent and starts playback. A self-reposting
 * Runnable on a main-thread Handler keeps the seek bar and time label in step with the VideoView.
 * Two radio groups act as one choice by clearing each other and writing a shared outputFormat
 * code. Pressing save runs ConvertTask, which encodes in the background, registers the output with
 * the media store, starts ShareActivity and finally shows the ad if one is ready.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class ConvertVideoActivity extends AppCompatActivity implements OnClickListener,
		OnSeekBarChangeListener {
	private VideoView videoView;
	private ImageView playButton;
	private TextView durationText;
	/**
	 * The same Handler must both post and remove progressUpdater; removeCallbacks only cancels
	 * runnables queued on this instance.
	 */
	private final Handler handler = new Handler();
	private SeekBar seekBar;
	LinearLayout saveButton;
	private RadioButton aviButton, button3gp, flvButton, movButton, wmvButton,
			mkvButton;
	private RadioGroup primaryRadioGroup, secondaryRadioGroup;
	/**
	 * Format code shared by both radio listeners and read by ConvertTask: 1 avi, 2 3gp, 3 flv, 4
	 * mov, 5 wmv, 6 mkv. It starts at 1, so saving without touching either group produces an AVI.
	 */
	int outputFormat = 1;
	private int checkedRadioId;
	private String videoPath;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_video);
		// The ad object is created before loadInterstitialAd runs because the load is skipped
		// while the field is still null.
		initInterstitialAd(this);
		loadInterstitialAd();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops the updater from reposting itself and touching views after the activity is gone.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	private void initInterstitialAd(Context context) {
		// Instantiate an InterstitialAd object.
		interstitialAd= new InterstitialAd(this,context.getResources().getString(R.string.fb_inter));
		// Sets the listener to use for this InterstitialAd.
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
			public void onInterstitialDismissed(Ad ad)   {
				// An interstitial is shown once, so a new one is requested after each dismissal to
				// have one ready for the next save.
				loadInterstitialAd();
			}
		});
	}

	/** Called at start of playback to sync seek bar etc. */
	private void startPlayback() {
		videoView.start();
		scheduleProgressUpdate();
	}

	/** Schedules update of seek bar to be run every 100ms. */
	private void scheduleProgressUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	private void loadInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.loadAd();
		}
	}

	/**
	 * Every 100 ms copies the playback position in milliseconds into the seek bar and the label,
	 * e.g. at 5000 ms of a 20000 ms clip the thumb sits a quarter of the way along.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(videoView.getCurrentPosition());
			// The maximum is refreshed on every tick rather than once, because the duration is
			// only known after the video has been prepared.
			seekBar.setMax(videoView.getDuration());
			// Reposting itself is what makes this a loop; it keeps running until removeCallbacks
			// cancels it.
			handler.postDelayed(this, 100);

			durationText.setText("" + EditorUtils.formatDuration((videoView
					.getCurrentPosition())));
		}
	};

	private OnCheckedChangeListener primaryCheckListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// NO_ID means this group was cleared by the other listener, which leaves outputFormat
			// unchanged.
			if (checkedId != View.NO_ID) {
				// The listener is detached while the other group is cleared, so clearCheck does
				// not call back into this code during this callback, then it is put back.
				secondaryRadioGroup.setOnCheckedChangeListener(null);
				secondaryRadioGroup.clearCheck();
				secondaryRadioGroup
						.setOnCheckedChangeListener(secondaryCheckListener);
				if (checkedId == R.id.rbAvi) {
					outputFormat = 1;
				} else if (checkedId == R.id.rb3gp) {
					outputFormat = 2;
				} else if (checkedId == R.id.rbflv) {
					outputFormat = 3;
				}
			}
		}
	};

	/**
	 * Mirror of primaryCheckListener for the mov, wmv and mkv buttons, codes 4 to 6.
	 */
	private OnCheckedChangeListener secondaryCheckListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != View.NO_ID) {
				primaryRadioGroup.setOnCheckedChangeListener(null);
				primaryRadioGroup.clearCheck();
				primaryRadioGroup
						.setOnCheckedChangeListener(primaryCheckListener);
				if (checkedId == R.id.rbmov) {
					outputFormat = 4;
				} else if (checkedId == R.id.rbwmv) {
					outputFormat = 5;
				} else if (checkedId == R.id.rbmkv) {
					outputFormat = 6;
				}
			}
		}
	};

	public void initViews() {
		videoView = (VideoView) findViewById(R.id.vvVideoView);
		playButton = (ImageView) findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar) findViewById(R.id.seekVideo);
		durationText = (TextView) findViewById(R.id.txtDuration);
		saveButton = (LinearLayout) findViewById(R.id.savevideo);

		primaryRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		secondaryRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup2);

		aviButton = (RadioButton) findViewById(R.id.rbAvi);
		button3gp = (RadioButton) findViewById(R.id.rb3gp);
		flvButton = (RadioButton) findViewById(R.id.rbflv);
		movButton = (RadioButton) findViewById(R.id.rbmov);
		wmvButton = (RadioButton) findViewById(R.id.rbwmv);
		mkvButton = (RadioButton) findViewById(R.id.rbmkv);

		// Both groups must be hooked up for the two-group exclusive choice to work; with only one
		// listener the other group would keep its check.
		primaryRadioGroup.setOnCheckedChangeListener(primaryCheckListener);
		secondaryRadioGroup.setOnCheckedChangeListener(secondaryCheckListener);
		seekBar.setOnSeekBarChangeListener(this);
		saveButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		// Must run before Uri.parse below, which reads videoPath.
		readVideoPath();

		Uri video = Uri.parse(videoPath);
		videoView.setVideoURI(video);

		// The pause icon is shown from the start because playback begins right away.
		playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
		startPlayback();
	}

	public void togglePlayback() {
		if (videoView.isPlaying()) {
			// If playing, pause the Video and change button to 'play'
			videoView.pause();
			playButton.setBackgroundResource(android.R.drawable.ic_media_play);

		} else {
			// If paused, start the Video and change button to 'pause'
			playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
			startPlayback();
		}
	}

	public void readVideoPath() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// The activity must be launched with a String extra named "key" holding the video's path
		// or URI.
		videoPath = b.getString("key");
	}

	public void showAdAfterSave() {
		if (interstitialAd != null) {
			// If no ad has finished loading, nothing is shown and the flow simply continues.
			if (interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnvideoPlay:
			togglePlayback();
			break;
		case R.id.savevideo:
			checkedRadioId = primaryRadioGroup.getCheckedRadioButtonId();
			// A new task is created for each click because an AsyncTask instance can be executed
			// only once.
			new ConvertTask().execute();
			break;
		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pausing updates while the thumb is dragged keeps the updater from pulling it back to the
		// playing position.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		// Progress is in milliseconds because the maximum is the duration, so it can go straight
		// to seekTo.
		videoView.seekTo(seekBar.getProgress());
		scheduleProgressUpdate();
	}

	private class ConvertTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		private String outputPath;

		@Override
		protected void onPreExecute() {
			// The non-cancelable dialog blocks interaction until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(ConvertVideoActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Seconds are the finest field, so two saves in one second share a path.
			CharSequence s = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
					new Date());
			String timeString = s.toString();
			// The code picks both the file extension and the VideoProcessor method, e.g. code 3
			// gives a ".flv" name and convertToFlv.
			if (outputFormat == 1) {
				outputPath = EditorUtils.storageRoot + EditorUtils.appFolder
						+ "/" + "Vid_" + timeString + ".avi";
				VideoProcessor.convertToAvi(videoPath, outputPath);
			} else if (outputFormat == 2) {
				outputPath = EditorUtils.storageRoot + EditorUtils.appFolder
						+ "/" + "Vid_" + timeString + ".3gp";
				VideoProcessor.convertTo3gp(videoPath, outputPath);
			} else if (outputFormat == 3) {
				outputPath = EditorUtils.storageRoot + EditorUtils.appFolder
						+ "/" + "Vid_" + timeString + ".flv";
				VideoProcessor.convertToFlv(videoPath, outputPath);
			} else if (outputFormat == 4) {
				outputPath = EditorUtils.storageRoot + EditorUtils.appFolder
						+ "/" + "Vid_" + timeString + ".mov";
				VideoProcessor.convertToMov(videoPath, outputPath);
			} else if (outputFormat == 5) {
				outputPath = EditorUtils.storageRoot + EditorUtils.appFolder
						+ "/" + "Vid_" + timeString + ".wmv";
				VideoProcessor.convertToWmv(videoPath, outputPath);
			} else if (outputFormat == 6) {
				outputPath = EditorUtils.storageRoot + EditorUtils.appFolder
						+ "/" + "Vid_" + timeString + ".mkv";
				VideoProcessor.convertToMkv(videoPath, outputPath);
			} else {
				Toast.makeText(getApplicationContext(), "Select option",
						Toast.LENGTH_LONG).show();
			}

			// Registers the output with the media store so gallery apps list it; the MIME type
			// comes from the extension.
			MediaScannerConnection.scanFile(ConvertVideoActivity.this,
					new String[] { outputPath }, null,
					null);

			System.out.println("input = " + videoPath);
			System.out.println("output = " + outputPath);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, so outputPath is the value built
			// there.
			progressDialog.dismiss();
			Intent i = new Intent(ConvertVideoActivity.this,
					ShareActivity.class);
			i.putExtra("outputvideo", outputPath);
			startActivity(i);
			// The ad is requested after ShareActivity is started, so it appears over the share
			// screen.
			showAdAfterSave();
		}

	}
}
