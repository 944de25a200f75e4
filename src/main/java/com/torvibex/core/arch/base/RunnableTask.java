package com.torvibex.core.arch.base;

/**
 * Marker interface for {@link Runnable} tasks.
 */
public interface RunnableTask extends Runnable {
}
