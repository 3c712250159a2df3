/* Stand-in for the support library's Fragment, which Glide's Glide.with overloads name; the app has none. Not the real library. */
package android.support.v4.app;

public class Fragment {
}
