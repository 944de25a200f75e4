/* Stand-in for HoloEverywhere's list view (see org.holoeverywhere.app.Activity for why): the
   framework's ListView does the work. */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
