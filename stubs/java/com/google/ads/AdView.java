/* Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: a banner that loads
   no ad, so its listener is never called. */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }
}
