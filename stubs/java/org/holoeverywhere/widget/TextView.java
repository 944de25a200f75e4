/* Stand-in for HoloEverywhere's text view (see org.holoeverywhere.app.Activity for why): the
   framework's TextView does the work. */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
