/* Stand-in for the support library's FragmentActivity, which Glide's Glide.with overloads name; the app's activities are not one. Not the real library. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
