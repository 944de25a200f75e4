package com.torvibex.core.arch.permissions;

import com.torvibex.core.arch.base.mvp.ListenerHolder;

/**
 * Entity that is able to request permissions.
 */
public interface PermissionRequester extends ListenerHolder<PermissionCallback> {

    /**
     * Requests permission
     *
     * @param permission permission, that is asked for
     */
    void requestPermission(String permission);

    /**
     * Checks if permission is granted and requests it if not.
     *
     * @param permission permission, that is asked for
     */
    void checkPermission(String permission);
}
