/*
 * Holds a permission result until the fragment can hand it to the subclass through
 * onPermissionsResult. A result that arrives while the fragment is resumed is delivered at once.
 * Otherwise it is stored and delivered on the next onResume. The stored result survives
 * configuration changes because the instance is retained. It is also written to the saved state
 * bundle so it survives recreation. Only the latest result is kept.
 */
package com.torvibex.core.arch.permissions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torvibex.core.arch.base.mvp.PresenterFragment;

/**
 * Base fragment for those entities, which could request permissions.
 * Results are delivered once the fragment is resumed.
 */
public abstract class BasePermissionRequestFragment extends PresenterFragment<PermissionCallback> implements PermissionRequester {

    /**
     * Latest result not yet delivered, or null once delivered.
     */
    private PermissionsResult permissionsResult;
    /**
     * True only between onResume and onPause, while results may be delivered immediately.
     */
    private boolean resultPending;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so a result received
        // before the change stays in permissionsResult.
        setRetainInstance(true); // keeps permissionsResult

        // The bundle is read only when the retained field is empty, for example when the fragment
        // was recreated rather than retained.
        if (savedInstanceState != null && permissionsResult == null) {
            permissionsResult = savedInstanceState.getParcelable("permissionsResult");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that results arriving while paused are stored rather than delivered.
        resultPending = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A result stored while paused is delivered here. From now on, each result is delivered
        // as soon as it arrives.
        if (permissionsResult != null) {
            deliverResult();
        }
        resultPending = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearListener();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An earlier undelivered result is replaced by the new one, and only this warning records
        // that.
        if (permissionsResult != null) {
            Log.w(getClass().getSimpleName(), "Previous ActivityResult wasn't consumed yet");
        }

        permissionsResult = new PermissionsResult(requestCode, permissions, grantResults);

        if (resultPending) {
            deliverResult();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes null when nothing is pending, so the restore in onCreate then leaves the field
        // null.
        outState.putParcelable("permissionsResult", permissionsResult);
    }

    /**
     * Requires permissionsResult to be non-null, and both callers check this first.
     */
    private void deliverResult() {
        onPermissionsResult(permissionsResult.requestCode,
                permissionsResult.permissions,
                permissionsResult.grantResults);

        // Cleared so a result is delivered once.
        permissionsResult = null;
    }

    public abstract void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * Parcelable copy of one result. writeToParcel and the Parcel constructor must keep the same
     * order: int, then the String array, then the int array.
     */
    private static class PermissionsResult implements Parcelable {

        private final int requestCode;
        private final String[] permissions;
        private final int[] grantResults;

        PermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.requestCode);
            dest.writeStringArray(this.permissions);
            dest.writeIntArray(this.grantResults);
        }

        protected PermissionsResult(Parcel in) {
            this.requestCode = in.readInt();
            this.permissions = in.createStringArray();
            this.grantResults = in.createIntArray();
        }

        /**
         * Parcelable requires CREATOR, and getParcelable uses it to rebuild the result from the
         * bundle.
         */
        public static final Creator<PermissionsResult> CREATOR = new Creator<PermissionsResult>() {
            @Override
            public PermissionsResult createFromParcel(Parcel source) {
                return new PermissionsResult(source);
            }

            @Override
            public PermissionsResult[] newArray(int size) {
                return new PermissionsResult[size];
            }
        };
    }
}
