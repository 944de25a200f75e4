/* Stand-in for HoloEverywhere's dialog (see Activity for why): the framework's AlertDialog does
   the work. */
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.AlertDialog {

    public Dialog(Context context) {
        super(context);
    }
}
