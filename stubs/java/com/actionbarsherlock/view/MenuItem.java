/* Stand-in for ActionBarSherlock's menu item (see Menu for why): it hands on to the framework
   menu item, and its action provider to the support library's. */
package com.actionbarsherlock.view;

import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;

public class MenuItem {

    private final android.view.MenuItem item;

    public MenuItem(android.view.MenuItem item) {
        this.item = item;
    }

    public int getItemId() {
        return item.getItemId();
    }

    public ActionProvider getActionProvider() {
        return MenuItemCompat.getActionProvider(item);
    }
}
