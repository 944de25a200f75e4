/*
 * A marker interface that declares no methods.
 */
package com.torvibex.core.arch.base.mvp.dialog;

public interface DialogListener {}
