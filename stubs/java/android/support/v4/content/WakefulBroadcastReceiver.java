/* Stand-in for the support library's WakefulBroadcastReceiver, adding nothing to BroadcastReceiver. Not the real library. */
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
