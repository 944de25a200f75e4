/* Stand-in for HoloEverywhere's edit text (see org.holoeverywhere.app.Activity for why): the
   framework's EditText does the work. */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
