/*
 * Shows a full-screen exit prompt: a horizontal grid of promoted apps, plus Yes, No and rate-us
 * controls. The grid shows the static AppPrefs.exitApps list. When online, loadContent shows any
 * cached list and asks AppListLoader for a fresh one, which comes back through
 * onAppsLoadedWithFlag. When offline, it parses the stored "exit_json" preference instead. Both
 * routes overwrite exitApps and rebuild the grid through showAppList. Yes finishes with RESULT_OK
 * and No finishes without setting a result, and the back key is ignored.
 */
package creative.photo.video.tool.videoeditor.splashexit.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.adapter.AppAdapter;
import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.splashexit.model.AppInfo;
import creative.photo.video.tool.videoeditor.splashexit.network.AppListLoader;
import creative.photo.video.tool.videoeditor.splashexit.network.AppListLoader.AppListListener;
import creative.photo.video.tool.videoeditor.splashexit.receiver.RefreshReceiver;
import creative.photo.video.tool.videoeditor.splashexit.horizontalgridview.AdapterView;
import creative.photo.video.tool.videoeditor.splashexit.horizontalgridview.AdapterView.ItemClickListener;
import creative.photo.video.tool.videoeditor.splashexit.horizontalgridview.TwoWayGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppListListener {
	private TwoWayGridView appGrid;
	private AppAdapter adapter;
	private TextView yesButton;
	private TextView noButton;
	private LinearLayout rateUsLayout;

	/**
	 * A new receiver is created in each onResume and unregistered in the matching onPause, so it
	 * is registered only while the activity is in the foreground.
	 */
	private RefreshReceiver networkReceiver;

	private AppListLoader loader;

	/**
	 * Builds a new adapter on every call instead of updating the old one. The flags false and true
	 * select the exit row layout in AppAdapter.
	 */
	private void showAppList(ArrayList<AppInfo> list) {
		appGrid.setVisibility(View.VISIBLE);
		adapter = new AppAdapter( this, list , false, true);
		appGrid.setAdapter(adapter);
	}

	/**
	 * The flag picks the request path and is passed on so the flagged callback can tell exit
	 * results apart. Only the true branch is used within this class.
	 */
	private void fetchAppList(boolean isExit) {
		if (isExit)
			loader.fetchApps(this, "app_link/creative_tools_exit", isExit);
		else
			loader.fetchApps(this, "app_link/creative_tools_splash", isExit);
	}

	private void initViews() {
		appGrid = (TwoWayGridView) findViewById(R.id.rvAppList);
		yesButton = (TextView) findViewById(R.id.txtYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) findViewById(R.id.txtNo);
		noButton.setOnClickListener(this);
		rateUsLayout = (LinearLayout) findViewById(R.id.llRateUs);
		rateUsLayout.setOnClickListener(this);

		appGrid.setOnItemClickListener(new ItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View child,
					int position, long id) {
				// The click indexes AppPrefs.exitApps, not the adapter. This lines up because
				// showAppList is only ever given exitApps here.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(AppPrefs.exitApps.get(position).getAppLink())));
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(ExitActivity.this, "You don't have Google Play installed",
					Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Unflagged results are ignored on this screen.
	 */
	@Override
	public void onAppsLoaded(ArrayList<AppInfo> list) {
	}

	@Override
	public void onAppsLoadedWithFlag(ArrayList<AppInfo> list, boolean isExit) {
		// Only exit results are handled. A null list becomes an empty one, so the size() check in
		// loadContent and the adapter's count still work.
		if (isExit) {
			if (list != null)
				AppPrefs.exitApps = list;
			else
				AppPrefs.exitApps = new ArrayList<AppInfo>();

			showAppList(AppPrefs.exitApps);
		}
	}

	/**
	 * Online with a non-empty cache, the cached grid is drawn at once and a fresh fetch still
	 * follows, so the grid is redrawn when the fetch returns. Online with an empty cache, nothing
	 * is drawn until then. Offline, nothing is fetched and the stored JSON is the only source.
	 */
	public void loadContent() {
		if (AppPrefs.isNetworkAvailable(this)) {
			if (AppPrefs.exitApps.size() > 0)
				showAppList(AppPrefs.exitApps);
			fetchAppList(true);
		} else
			loadExitConfig();
	}

	/**
	 * The stored "exit_json" must have "status" true. A missing "status" or "data" throws
	 * JSONException, which is logged and leaves exitApps unchanged.
	 */
	private void loadExitConfig() {
		String exitJSON = AppPrefs.getPref(this, "exit_json");
		if (!TextUtils.isEmpty(exitJSON)) {
			JSONObject exitObject;
			try {
				exitObject = new JSONObject(exitJSON);
				// Each link is copied only when non-empty. optString returns an empty string for a
				// missing key, so an absent key keeps the previous link.
				if (exitObject.getBoolean("status")) {
					if (exitObject.optString("ac_link") != null
							&& !TextUtils.isEmpty(exitObject
									.optString("ac_link")))
						AppPrefs.acLink = exitObject.optString("ac_link");
					if (exitObject.optString("privacy_link") != null
							&& !TextUtils.isEmpty(exitObject
									.optString("privacy_link")))
						AppPrefs.privacyLink = exitObject
								.optString("privacy_link");
					JSONArray array = exitObject.getJSONArray("data");

					// Both branches store and show a list, so an empty "data" array clears the
					// grid rather than leaving an older list in place.
					if (array.length() != 0) {
						AppPrefs.exitApps = loader.parseApps(array);
						showAppList(AppPrefs.exitApps);
					} else {
						AppPrefs.exitApps = new ArrayList<AppInfo>();
						showAppList(AppPrefs.exitApps);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		loader = new AppListLoader();
		initViews();
	}

	@Override
	public void onClick(View v) {
		// setResult has to run before finish for the caller to receive RESULT_OK. The No branch
		// leaves the default canceled result.
		if (v.getId() == R.id.txtYes) {
			setResult(RESULT_OK);
			finish();
		} else if (v.getId() == R.id.txtNo) {
			finish();
		} else if (v.getId() == R.id.llRateUs) {
			openRateUs();
		}
	}

	/**
	 * Opens this package's store page through the market: scheme. If no app handles it,
	 * startActivity throws and a toast is shown instead.
	 */
	public void openRateUs() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Left empty so the back key does nothing, and the screen closes only through Yes or No.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		super.onPause();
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
