package com.torvibex.core.arch.base.mvp;

/**
 * Holder of a listener, to which all events are delivered.
 */
public interface ListenerHolder<L> {

    /**
     * Method sets new listener to current holder.
     *
     * @param listener A new listener, to which all events should be delivered.
     */
    void setListener(L listener);
}
