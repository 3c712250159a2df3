/*
 * Fetches lists of promoted apps from the promo server and hands them to the calling context,
 * which must implement AppListListener. Both fetch methods send a Volley GET to baseUrl + param +
 * "/" + appId, cache the raw reply in preferences, and convert the data array into AppInfo objects
 * with parseApps. fetchShareApps reports through onAppsLoaded. fetchApps also sets the privacy and
 * ac links in AppPrefs and reports through onAppsLoadedWithFlag, passing back isExit. Network
 * errors, a false status and parse failures report null.
 */
package creative.photo.video.tool.videoeditor.splashexit.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;
import creative.photo.video.tool.videoeditor.splashexit.model.AppInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListLoader {

	/**
	 * Reassigned by casting the context each time a result is delivered; the caller never sets it.
	 */
	AppListListener listener;

	public interface AppListListener {
		public void onAppsLoaded(ArrayList<AppInfo> apps);
		public void onAppsLoadedWithFlag(ArrayList<AppInfo> apps, boolean exitFlag);
	}

	/**
	 * All or nothing: if any entry lacks one of the four keys, it returns null instead of a
	 * partial list; an empty array gives an empty list.
	 */
	public ArrayList<AppInfo> parseApps(JSONArray jsonArray) {
		ArrayList<AppInfo> appList = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				AppInfo info = new AppInfo();
				info.setAppName(jsonArray.getJSONObject(i).getString("application_name"));
				info.setAppLink(jsonArray.getJSONObject(i).getString("application_link"));
				info.setIconLink(jsonArray.getJSONObject(i).getString("icon_link"));
				info.setBannerLink(jsonArray.getJSONObject(i).getString("banner"));
				appList.add(info);
			}
		} catch (Exception je) {
			return null;
		}
		return appList;
	}

	public void fetchShareApps(final Context context, String param) {
		try {
			RequestQueue queue = Volley.newRequestQueue(context);
			// Example: param "share" with appId "14" gives baseUrl + "share/14".
			String url = AppPrefs.baseUrl + param + "/" + AppPrefs.appId;
			queue.add(
					new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.e("reponse v soft", response.toString());
								if (response != null) {
									// Cached before the status check, so a reply with a false
									// status also overwrites share_json.
									AppPrefs.savePref(context, "share_json", response.toString());
									if (response.getBoolean("status")) {
										// getJSONArray throws when data is missing, and the catch
										// then reports null.
										JSONArray jsonArray = response.getJSONArray("data");
										if (jsonArray != null) {
											listener = (AppListListener) context;
											// parseApps can still return null here if an entry is
											// malformed.
											listener.onAppsLoaded(parseApps(jsonArray));
										}
									} else {
										listener = (AppListListener) context;
										listener.onAppsLoaded(null);
									}
								} else {
									listener = (AppListListener) context;
									listener.onAppsLoaded(null);
								}
							} catch (Exception je) {
								je.printStackTrace();
								listener = (AppListListener) context;
								listener.onAppsLoaded(null);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("Error", "Error: " + error.getMessage());
							listener = (AppListListener) context;
							listener.onAppsLoaded(null);
						}
					})
			);
		} catch (Exception e) {
			e.printStackTrace();
			listener = (AppListListener) context;
			listener.onAppsLoaded(null);
		}
	}

	public void fetchApps(final Context context, String param, final boolean isExit) {
		try {
			RequestQueue queue = Volley.newRequestQueue(context);
			String url = AppPrefs.baseUrl + param + "/" + AppPrefs.appId;
			queue.add(
					new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.e("reponse1", response.toString());
								if (response != null) {
									// The cache key depends on isExit: exit_json or splash_json.
									if (isExit)
										AppPrefs.savePref(context, "exit_json", response.toString());
									else
										AppPrefs.savePref(context, "splash_json", response.toString());

									if (response.getBoolean("status")) {
										// A missing privacy_link or ac_link throws before the list
										// is parsed, so the listener gets null even when data is
										// present.
										AppPrefs.privacyLink = response.getString("privacy_link");
										AppPrefs.acLink = response.getString("ac_link");
										JSONArray jsonArray = response.getJSONArray("data");
										if (jsonArray != null) {
											listener = (AppListListener) context;
											// isExit is passed back so one listener can tell exit
											// results from splash results.
											listener.onAppsLoadedWithFlag(parseApps(jsonArray), isExit);
										}
									} else {
										listener = (AppListListener) context;
										listener.onAppsLoadedWithFlag(null, isExit);
									}
								} else {
									listener = (AppListListener) context;
									listener.onAppsLoadedWithFlag(null, isExit);
								}
							} catch (Exception je) {
								je.printStackTrace();
								listener = (AppListListener) context;
								listener.onAppsLoadedWithFlag(null, isExit);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network and HTTP errors report null with the same flag.
							listener = (AppListListener) context;
							listener.onAppsLoadedWithFlag(null, isExit);
						}
					})
			);
		} catch (Exception e) {
			e.printStackTrace();
			listener = (AppListListener) context;
			listener.onAppsLoadedWithFlag(null, isExit);
		}
	}
}
