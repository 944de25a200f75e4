package com.torvibex.core.arch.base.mvp;

/**
 * Marker interface for all listeners of {@link PresenterFragment}s.
 */
public interface Listener {
}
