/*
 * Presents a finished video from the "outputvideo" extra as a still preview. Tapping the screen
 * opens a full-screen dialog that plays the video with a seek bar and offers share targets.
 * progressUpdater drives playback progress by reposting itself on the shared Handler every 100 ms
 * until a seek, a dismissal or onDestroy removes it. A promotional banner is built from the first
 * entry of the static AppPrefs.shareApps, filled by onAppsLoaded or, offline, from the stored
 * "share_json" preference. An interstitial ad is requested in onCreate and shown on back, and a
 * rate prompt guarded by AppPrefs.rateShown is posted at startup.
 */
package creative.photo.video.tool.videoeditor.splashexit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.splashexit.model.AppInfo;
import creative.photo.video.tool.videoeditor.splashexit.network.AppListLoader;
import creative.photo.video.tool.videoeditor.splashexit.network.AppListLoader.AppListListener;
import creative.photo.video.tool.videoeditor.splashexit.receiver.RefreshReceiver;
import creative.photo.video.tool.videoeditor.videoeditor.activity.EditItemActivity;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity implements AppListListener {

	private ImageView saveImage;
	private ImageView adImage;
	/**
	 * Used as a URI string for playback, metadata and the preview, and as a plain file path when
	 * sharing.
	 */
	String videoPath;
	/**
	 * This field and the three below it are rebound each time showShareDialog runs, so they always
	 * point at the most recently opened dialog.
	 */
	ImageView playButton;
	TextView durationText;
	VideoView videoView;
	SeekBar seekBar;
	private LinearLayout bottomAdLayout;
	private LinearLayout adLayout;

	private AppListLoader loader;

	private RefreshReceiver networkReceiver;

	private InterstitialAd interstitialAd;

	/**
	 * Built during construction on the main thread, so posted runnables run on the main looper and
	 * may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * The max is reset on every tick so the bar follows the duration once the video reports one.
	 * Both values are in milliseconds, so 12.5 s into a 30 s clip the bar reads 12500 of 30000.
	 */
	private Runnable progressUpdater = new Runnable() {

		public void run() {
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(this, 100);
			durationText.setText("" + EditorUtils.formatDuration(videoView.getCurrentPosition()));

		}
	};

	/**
	 * rateShown is set before the dialog appears, so the startup check will not show it again
	 * while that flag holds. The dialog is not cancelable, so only the rate text or the close icon
	 * dismiss it.
	 */
	private void showRateDialog(Context context) {
		AppPrefs.rateShown = true;
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_us_dailog);
		dialog.setCancelable(false);

		TextView txtRate = (TextView) dialog.findViewById(R.id.txtRate);
		ImageView cancelRate = (ImageView) dialog.findViewById(R.id.ivCloseRate);

		txtRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed in finally, whether or not the store opened.
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(myAppLinkToMarket);
				} catch (Exception e) {
					Toast.makeText(ShareActivity.this, "You don't have Google Play installed",
							Toast.LENGTH_LONG).show();
				} finally {
					dialog.dismiss();
				}
			}
		});
		cancelRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The button shows the action it will perform next: the play icon while paused, the pause icon
	 * while playing.
	 */
	public void togglePlay()
    {
        if (videoView.isPlaying())
        {
            videoView.pause();
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        }
        else
        {
        	playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        	startVideo();
        }
    }
	
	private void startVideo() {
		videoView.start();
        scheduleProgress();                
	}

	/**
	 * Only posts a tick. The seek listener removes the pending tick before calling this.
	 */
	private void scheduleProgress()
    {
        handler.postDelayed(progressUpdater, 100);
    }

	/**
	 * Builds a new dialog on every call, rebinds the playback fields to its views, and starts
	 * playback at once with the pause icon to match.
	 */
	private void showShareDialog(Context context) {

		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_dailog);
		dialog.setCancelable(true);

		// The dialog's window attributes are copied and widened so the translucent dialog fills
		// the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		ImageView cancelShare = (ImageView) dialog.findViewById(R.id.ivCancle);
		ImageView saveImage = (ImageView) dialog.findViewById(R.id.ivSaveImage);
		videoView =(VideoView)dialog.findViewById(R.id.vvVideoView);
		playButton =(ImageView)dialog.findViewById(R.id.btnvideoPlay);
		seekBar = (SeekBar)dialog.findViewById(R.id.seekVideo);
		durationText = (TextView)dialog.findViewById(R.id.txtDuration);
		
		Uri video = Uri.parse(videoPath);
		videoView.setVideoURI(video);
		playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        startVideo();
        playButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
       
        // Dragging stops the ticks so the bar is not pulled back mid-drag. On release, the video
        // seeks to the bar's millisecond position and ticking resumes.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                handler.removeCallbacks(progressUpdater);
                videoView.seekTo(ShareActivity.this.seekBar.getProgress());
                scheduleProgress();
            }
            
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                handler.removeCallbacks(progressUpdater);
            }
            
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
        });
        
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				handler.removeCallbacks(progressUpdater);
			}
		});

		cancelShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.ivWhatsapp).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/*");
						share.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.app_name)
										+ " Create By" + " : https://play.google.com/store/apps/details?id="
										+ getPackageName());
						try {
							share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(videoPath)));
							share.setPackage("com.whatsapp");
							startActivity(share);
						} catch (Exception e) {
							Toast.makeText(ShareActivity.this, "Whatsapp doesn't installed",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		dialog.findViewById(R.id.ivFacebook).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/*");
						share.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.app_name)
										+ " Create By" + " : https://play.google.com/store/apps/details?id="
										+ getPackageName());
						try {
							share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(videoPath)));
							share.setPackage("com.facebook.katana");
							startActivity(share);
						} catch (Exception e) {
							Toast.makeText(ShareActivity.this, "Facebook doesn't installed",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		dialog.findViewById(R.id.ivInsta).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/*");
						share.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.app_name)
										+ " Create By" + " : https://play.google.com/store/apps/details?id="
										+ getPackageName());
						try {
							share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(videoPath)));
							share.setPackage("com.instagram.android");
							startActivity(share);
						} catch (Exception e) {
							Toast.makeText(ShareActivity.this, "Instagram doesn't installed",
									Toast.LENGTH_LONG).show();
						}
					}
				});

		// With no package set, the chooser lists every matching app. Failures here are only
		// logged.
		dialog.findViewById(R.id.ivMore).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/*");
						share.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.app_name)
										+ " Create By" + " : https://play.google.com/store/apps/details?id="
										+ getPackageName());
						try {
							share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(videoPath)));
							startActivity(Intent.createChooser(share,"Share Image using"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// Starts the editor as the root of a fresh task, clearing this activity's task.
		dialog.findViewById(R.id.txtNewEdit).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(ShareActivity.this, EditItemActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
		
		
		dialog.show();
	}

	/**
	 * Only onAdClosed adds behaviour; the other overrides just delegate to AdListener. The ad unit
	 * id comes from the admob_inter string resource.
	 */
	private void initInterstitial(Context c) {
		interstitialAd = new InterstitialAd(c);
		interstitialAd.setAdUnitId(c.getResources().getString(R.string.admob_inter));
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int arg0) {
				super.onAdFailedToLoad(arg0);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// This callback calls loadInterstitial again.
				loadInterstitial();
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

	private void loadInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	private void showAdIfLoaded() {
		// show() runs only after isLoaded() returns true. The null check covers calls before
		// initInterstitial.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * The offline path requires "status" to be true. A missing "status" or "data" throws
	 * JSONException, which is logged and leaves shareApps unchanged. Both array branches end in
	 * showBanner, so an empty array hides the banner.
	 */
	private void loadShareConfig() {
		String shareJSON = AppPrefs.getPref(this, "share_json");
		if (!TextUtils.isEmpty(shareJSON)) {
			JSONObject shareObject;
			try {
				shareObject = new JSONObject(shareJSON);
				if (shareObject.getBoolean("status")) {
					JSONArray array = shareObject.getJSONArray("data");
					if (array.length() != 0) {
						AppPrefs.shareApps = loader.parseApps(array);
						showBanner();
					} else {
						AppPrefs.shareApps = new ArrayList<AppInfo>();
						showBanner();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadShareLinks() {
		loader.fetchShareApps(this, "app_link/creative_tools_share");
	}

	/**
	 * A null list is stored as an empty one, so showBanner and the size check in loadContent
	 * always find a list.
	 */
	@Override
	public void onAppsLoaded(ArrayList<AppInfo> list) {
		if (list != null)
			AppPrefs.shareApps = list;
		else
			AppPrefs.shareApps = new ArrayList<AppInfo>();
		showBanner();
	}

	@Override
	public void onAppsLoadedWithFlag(ArrayList<AppInfo> list, boolean isExit) {
	}

	/**
	 * A non-empty cache is reused without refetching, and only an empty cache triggers a request.
	 * For example, online with two cached entries, the banner comes from entry 0 and no request is
	 * made.
	 */
	public void loadContent() {
		if (AppPrefs.isNetworkAvailable(this)) {
			if (AppPrefs.shareApps.size() > 0)
				showBanner();
			else
				loadShareLinks();
		} else
			loadShareConfig();
	}

	/**
	 * Only entry 0 is used. The banner shows only when the list is non-null and non-empty and that
	 * entry has a non-empty banner link, which is appended to a fixed image base URL. Otherwise
	 * both ad containers are hidden, so an empty list leaves no blank space.
	 */
	private void showBanner() {
		if (AppPrefs.shareApps != null && AppPrefs.shareApps.size() > 0
				&& AppPrefs.shareApps.get(0).getBannerLink() != null
				&& !AppPrefs.shareApps.get(0).getBannerLink().equals("")) {

			Glide
						.with(this)
						.load("http://cdn.example/app/images/" + AppPrefs.shareApps.get(0).getBannerLink())
						.placeholder(R.drawable.banner)
						.into(adImage);
			adImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(AppPrefs.shareApps.get(0).getAppLink())));
				}
			});
			adLayout.setVisibility(View.VISIBLE);
			bottomAdLayout.setVisibility(View.VISIBLE);
		} else {
			adLayout.setVisibility(View.GONE);
			bottomAdLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back restarts SplashActivity as the root of a new task, clearing this one, and then
		// shows the interstitial if isLoaded() reports it ready.
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		showAdIfLoaded();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		loader = new AppListLoader();

		// Default VM policy so file:// URIs can be handed to other apps
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		videoPath = getIntent().getStringExtra("outputvideo");
		

		Log.e("outputvideo", " " + videoPath);

		// The first ad request is made at startup so that an ad may be ready by the time back is
		// pressed.
		initInterstitial(this);
		loadInterstitial();
		// Reads the duration only to log it. Any failure, such as a bad source or a non-numeric
		// value, is caught and logged, and release runs in finally with its IOException ignored.
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(this, Uri.parse(videoPath));
			String out = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long timeInmillisec = Long.parseLong(out);
			Log.e("time", " " + timeInmillisec);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (retriever != null)
					retriever.release();
			} catch (IOException e2) {
			}
		}

		// The share dialog opens only when this root view is tapped, not automatically.
		findViewById(R.id.rlScreen).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareDialog(ShareActivity.this);
			}
		});
		bottomAdLayout = (LinearLayout) findViewById(R.id.llBottomAd);
		adLayout = (LinearLayout) findViewById(R.id.llAd);

		saveImage = (ImageView) findViewById(R.id.ivSaveImage);
		adImage = (ImageView) findViewById(R.id.ivAd);
		findViewById(R.id.txtHome).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Loads the video path as a bitmap for the preview image.
		Glide
				.with(this)
				.load(videoPath).asBitmap()
				.into(saveImage);

		// The check is posted to the UI thread before the two-second sleep, so the sleep does not
		// delay the prompt, and the thread ends right after the sleep.
		Thread t = new Thread() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The prompt shows only if it has not been shown (rateShown) and the "isRate"
						// preference is false.
						if (!AppPrefs.rateShown && !AppPrefs.getBooleanPref(ShareActivity.this, "isRate"))
							showRateDialog(ShareActivity.this);
					}
				});
				try {
					sleep(2 * 1000);
				} catch (InterruptedException e) {
				}
			}
		};
		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the Handler stops referencing this activity's views after
		// destroy.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, which creates and registers a new receiver each time the activity
		// returns to the foreground.
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		networkReceiver = new RefreshReceiver(this);
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		
	}
	
	

}
