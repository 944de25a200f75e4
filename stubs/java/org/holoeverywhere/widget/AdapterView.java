/* Stand-in for HoloEverywhere's adapter view (see org.holoeverywhere.app.Activity for why): the
   framework's adapter views do the work; HoloEverywhere's widgets that are adapter views say so,
   and hand their listeners this type. */
package org.holoeverywhere.widget;

import android.view.View;

public interface AdapterView<T> {

    interface OnItemSelectedListener {

        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
