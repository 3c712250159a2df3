/*
 * Holds shared static state and helpers for the promo feature. It includes the server base URL and
 * app id that AppListLoader and TokenRegistrar build requests from, and the privacy and ac links
 * that AppListLoader.fetchApps sets. It also holds cached app lists, a network check, and string
 * and boolean preference access. All preferences live in one private file named after the app_name
 * string resource.
 */
package creative.photo.video.tool.videoeditor.splashexit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.model.AppInfo;

import java.util.ArrayList;

public class AppPrefs {

	public static String baseUrl = "http://vendor-apps.example/app/service/";

	public static String appId = "14";
	public static String privacyLink, acLink;
		/**
		 * True only when an active network exists and reports that it is connected; false when
		 * there is no network.
		 */
		public static Boolean isNetworkAvailable(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			return activeNetwork != null && activeNetwork.isConnected();
		}

		public static ArrayList<AppInfo> splashApps = new ArrayList<>();
		public static ArrayList<AppInfo> firstGridApps = new ArrayList<>();
		public static ArrayList<AppInfo> secondGridApps = new ArrayList<>();
		public static ArrayList<AppInfo> exitApps = new ArrayList<>();
	public static ArrayList<AppInfo> shareApps = new ArrayList<>();

		public static boolean rateShown;

	/**
	 * Returns an empty string, not null, both for a missing key and for a null context.
	 */
	public static String getPref(Context context, String key) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), context.MODE_PRIVATE);
			return prefs.getString(key, "");
		}
		return "";
	}

	public static void savePref(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		// commit writes synchronously and returns only after the value is stored.
		edit.commit();
	}

	public static void saveBooleanPref(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * A missing key and a null context both read as false.
	 */
	public static boolean getBooleanPref(Context context, String key) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), context.MODE_PRIVATE);
			return prefs.getBoolean(key, false);
		}
		return false;
	}


}
