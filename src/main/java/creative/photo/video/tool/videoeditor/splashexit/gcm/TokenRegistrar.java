/*
 * Posts a device token to the promo server and reports the result through a Callback. sendToken
 * queues a Volley POST that carries app_id and the token as form parameters. A JSON reply whose
 * status is true sets the token flag in AppPrefs and reports true. A null reply, a network error
 * or a parse failure reports false. The context passed in must implement Callback, because each
 * reporting path casts it.
 */
package creative.photo.video.tool.videoeditor.splashexit.gcm;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import creative.photo.video.tool.videoeditor.splashexit.util.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenRegistrar {

	Callback callback;

	public interface Callback {
		public void onRegistrationResult(boolean isReg);
	}

	public void sendToken(final Context context, final String token) {
		try {
			// Creates a new RequestQueue on each call; Volley runs the listeners on the main
			// thread once the request finishes.
			RequestQueue queue = Volley.newRequestQueue(context);
			String url = AppPrefs.baseUrl + "GS/creative_tools";
			queue.add(
					new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String stringResponse) {
							try {
								Log.e("token", "  " + stringResponse);
								if (stringResponse != null) {
									JSONObject response = new JSONObject(stringResponse);
									if (response != null) {
										// When status is false, no callback is made.
										if (response.getBoolean("status")) {
											// MyInstanceIDListenerService checks this flag before
											// it registers again.
											AppPrefs.saveBooleanPref(context, "token", true);
											callback = (Callback) context;
											callback.onRegistrationResult(true);
										}
									} else {
										callback = (Callback) context;
										callback.onRegistrationResult(false);
									}
								} else {
									callback = (Callback) context;
									callback.onRegistrationResult(false);
								}
							} catch (Exception je) {
								je.printStackTrace();
								callback = (Callback) context;
								callback.onRegistrationResult(false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							callback = (Callback) context;
							callback.onRegistrationResult(false);
						}
					}) {
						@Override
						protected Map<String, String> getParams() {
							HashMap<String, String> params = new HashMap<>();
							params.put("app_id", AppPrefs.appId);
							params.put("device_token", token);
							return params;
						}
					}
			);
		} catch (Exception e) {
			e.printStackTrace();
			callback = (Callback) context;
			callback.onRegistrationResult(false);
		}
	}
}
