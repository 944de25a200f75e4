/* Stand-in for ActionBarSherlock's menu inflater (see Menu for why): it hands on to the
   framework's. */
package com.actionbarsherlock.view;

public class MenuInflater {

    private final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu.menu);
    }
}
