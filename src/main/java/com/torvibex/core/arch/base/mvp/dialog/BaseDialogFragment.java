package com.torvibex.core.arch.base.mvp.dialog;

import android.support.v4.app.DialogFragment;

/**
 * {@link DialogFragment} which holds a listener set through {@link #withListener}.
 */
public class BaseDialogFragment<L extends DialogListener> extends DialogFragment {

    protected L listener;

    /**
     * Returns this in the caller's type so calls can be chained.
     */
    public final <F extends BaseDialogFragment<L>> F withListener(L listener) {
        this.listener = listener;
        return (F) this;
    }

}
