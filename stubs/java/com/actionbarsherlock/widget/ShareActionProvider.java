/* Stand-in for ActionBarSherlock's share action provider (see com.actionbarsherlock.view.Menu for
   why the library isn't used): the support library's ShareActionProvider does the work. */
package com.actionbarsherlock.widget;

import android.content.Context;
import android.content.Intent;

/**
 * Unlike ActionBarSherlock's own class, this stub inherits all its sharing behaviour from the
 * support library's ShareActionProvider.
 */
public class ShareActionProvider extends android.support.v7.widget.ShareActionProvider {

    public interface OnShareTargetSelectedListener {
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    public ShareActionProvider(Context context) {
        super(context);
    }

    public void setOnShareTargetSelectedListener(final OnShareTargetSelectedListener listener) {
        super.setOnShareTargetSelectedListener(
                new android.support.v7.widget.ShareActionProvider.OnShareTargetSelectedListener() {
                    @Override
                    public boolean onShareTargetSelected(android.support.v7.widget.ShareActionProvider source,
                                                         Intent intent) {
                        return listener.onShareTargetSelected(ShareActionProvider.this, intent);
                    }
                });
    }
}
