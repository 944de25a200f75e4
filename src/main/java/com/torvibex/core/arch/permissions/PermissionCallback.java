package com.torvibex.core.arch.permissions;

import com.torvibex.core.arch.base.mvp.Listener;

/**
 * {@link Listener} for {@link PermissionRequester}
 */
public interface PermissionCallback extends Listener {

    /**
     * Called when permission has been granted
     */
    void onPermissionGranted();

    /**
     * Called when permission has been denied.
     *
     * @param showRationale result of shouldShowRequestPermissionRationale for the denied permission.
     */
    void onPermissionDenied(boolean showRationale);

    /**
     * Called when you could show some explanation for required permission (e.g. dialog)
     * and may be allow user to choose if he still wants to permit it.
     * If user also wants to permit it - you should call {@link PermissionRequester#requestPermission(String)}
     */
    void onShowRationale();
}
