package com.torvibex.core.arch.permissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.torvibex.core.arch.App;

/**
 * Fragment for checking and requesting permissions. The outcome is reported to its {@link PermissionCallback}.
 */
public class PermissionFragment extends BasePermissionRequestFragment {

    private static final String TAG = PermissionFragment.class.getSimpleName();

    /**
     * Creates new instance
     *
     * @return generated {@link PermissionFragment} instance
     */
    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void requestPermission(String permission) {
        // request code matched in onPermissionsResult
        int requestCode = 267;
        // Requesting through the fragment routes the answer to its onRequestPermissionsResult.
        // There, 267 selects the handling.
        requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Checks if given permission granted. If not - granted, requests it.
     *
     * @param permission A permission, which need to be granted.
     */
    @Override
    public final void checkPermission(String permission) {
        // setListener must be called first. A granted permission is reported synchronously from
        // this call.
        if (listener == null) {
            throw new IllegalStateException("Requested permission without listener set. You should call setListener() first");
        }

        boolean permitted = ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED;

        if (permitted) {
            listener.onPermissionGranted();
        } else {
            // True after an earlier denial without "don't ask again". The listener then decides
            // whether to call requestPermission. Otherwise the request is made directly, including
            // on the first ask.
            boolean shouldTryAsk = shouldShowRequestPermissionRationale(permission);

            if (shouldTryAsk) {
                listener.onShowRationale();
            } else {
                requestPermission(permission);
            }
        }
    }

    @Override
    public final void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results arriving after onDetach cleared the listener are dropped.
        if (listener != null) {
            switch (requestCode) {
                case 267:

                    // One callback per entry. requestPermission asks for a single permission, so
                    // one callback is normal. An interrupted request returns empty arrays and
                    // produces no callback.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            new StringBuilder("permissionGranted: ").append(permissions[i]);
                            listener.onPermissionGranted();
                        } else {
                            // permission denied, check if system would ask for
                            // permission once more
                            new StringBuilder("permissionDenied: ").append(permissions[i]);
                            // A false value after a denial usually means the user chose not to be
                            // asked again.
                            boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                            listener.onPermissionDenied(showRationale);
                        }
                    }
                    break;

            }
        }
    }
}
