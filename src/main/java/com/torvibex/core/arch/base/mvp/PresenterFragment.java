package com.torvibex.core.arch.base.mvp;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Fragment which holds a {@link Listener} and attaches itself to an activity under its class name tag.
 */
public class PresenterFragment<L extends Listener> extends BaseFragment implements ListenerHolder<L> {

    /**
     * Listener of current presenter, set through {@link #setListener}
     */
    protected L listener;

    /**
     * Sets the listener of current presenter.
     *
     * @param listener listener for current presenter
     */
    @Override
    public final void setListener(L listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after detaching so the fragment holds no reference to its host. setListener
        // must be called again after the fragment is reattached.
        this.listener = null;
    }

    /**
     * Drops link to the listener.
     */
    public final void clearListener() {
        this.listener = null;
    }

    /**
     * Method verifies that a fragment of this class is attached to given {@link FragmentActivity}.
     * If not - it attaches current instance.
     *
     * @param activity Activity to which we need attach.
     * @return the fragment attached under this class's tag.
     */
    public final <F extends BaseFragment> F attachTo(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The tag is the simple class name, so only one fragment per tag is kept in an activity.
        // Classes with the same simple name in different packages share the tag.
        String tag = getClass().getSimpleName();
        F f = (F) manager.findFragmentByTag(tag);

        if (f == null) {
            f = (F) this;
            // commit() runs later, so a second attachTo before it executes finds nothing and adds
            // another instance.
            manager.beginTransaction().add(f, tag).commit();
        } else if (f != this) {
            //simply return, because fragment is attached
            return f;
        } else {
            // do nothing, we're attached already
        }

        return f;
    }
}
