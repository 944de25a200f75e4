/* Stand-in for ActionBarSherlock's menu: the library is served only as an apklib whose resources
   define attributes that appcompat-v7 defines too, so it can't build here. It hands on to the
   framework menu that the support library's action bar shows. */
package com.actionbarsherlock.view;

public class Menu {

    final android.view.Menu menu;

    public Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    public MenuItem findItem(int id) {
        android.view.MenuItem item = menu.findItem(id);
        return item == null ? null : new MenuItem(item);
    }
}
