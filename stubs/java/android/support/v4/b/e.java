/* Stand-in for the support library's BroadcastReceiver base (obfuscated name e), adding nothing to BroadcastReceiver. Not the real library. */
package android.support.v4.b;

import android.content.BroadcastReceiver;

public abstract class e extends BroadcastReceiver {
}
