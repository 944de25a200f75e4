/*
 * A DialogListener that receives the package name chosen for a share.
 */
package com.torvibex.core.util;

import com.torvibex.core.arch.base.mvp.dialog.DialogListener;

public interface ShareCallback extends DialogListener {

    void onShareSelected(String packageName);
}
