/* Stand-in for HoloEverywhere's list activity (see Activity for why): the list in the layout,
   under android.R.id.list, shows the adapter and reports its clicks. */
package org.holoeverywhere.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.holoeverywhere.widget.ListView;

public class ListActivity extends Activity {

    public void setListAdapter(ListAdapter adapter) {
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
