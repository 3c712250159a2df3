/* Stand-in for the Facebook Audience Network SDK (obfuscated name b): the native ad's AdChoices view, empty. Not the real library. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {

    public b(Context context, m ad, boolean expandable) {
        super(context);
    }
}
