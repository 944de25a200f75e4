/*
 * Receives runtime permission results and hands each one to the abstract onPermissionsResult only
 * while the fragment is resumed. A result that arrives while paused is kept in permissionsResult,
 * saved to the instance-state bundle as a Parcelable and delivered on the next onResume. The
 * resumed flag turns true on resume and false on pause or after any delivery.
 */
package com.torvibex.core.arch.permissions;

import com.torvibex.core.arch.base.mvp.PresenterFragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class CorePermissionRequestFragment extends PresenterFragment<PermissionCallback> implements PermissionRequester {
  public boolean resumed;

  public PermissionsResult permissionsResult;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retaining the instance keeps the fields through configuration changes, so the bundle is read
    // only when a fresh instance has no pending result.
    setRetainInstance(true);

    if (savedInstanceState != null && permissionsResult == null) {
      permissionsResult = savedInstanceState.getParcelable("permissionsResult");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Drops the inherited listener reference once the fragment leaves its host.
    listener = null;
  }

  @Override
  public void onPause() {
    super.onPause();

    resumed = false;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Deliver a result that arrived while the fragment was not resumed
    if (permissionsResult != null) {
      onPermissionsResult(permissionsResult.requestCode, permissionsResult.permissions, permissionsResult.grantResults);
      permissionsResult = null;
      resumed = false;
    } else {
      resumed = true;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable("permissionsResult", permissionsResult);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Any result still pending is replaced, so only the latest request's outcome is kept.
    if (permissionsResult != null) {
      getClass().getSimpleName();
    }
    permissionsResult = new PermissionsResult(requestCode, permissions, grantResults);

    // While paused, the stored result stays in the field and is delivered from onResume.
    if (resumed) {
      onPermissionsResult(requestCode, permissions, grantResults);
      permissionsResult = null;
      resumed = false;
    }
  }

  public abstract void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  /**
   * Snapshot of one permission callback. It is parcelled so a pending result survives process
   * recreation through onSaveInstanceState.
   */
  public static class PermissionsResult implements Parcelable {
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionsResult(int requestCode,
                             String[] permissions,
                             int[] grantResults) {
      this.requestCode = requestCode;
      this.permissions = permissions;
      this.grantResults = grantResults;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Field order here must match the read order in the Parcel constructor.
      dest.writeInt(this.requestCode);
      dest.writeStringArray(this.permissions);
      dest.writeIntArray(this.grantResults);
    }

    public PermissionsResult(Parcel in) {
      this.requestCode = in.readInt();
      this.permissions = in.createStringArray();
      this.grantResults = in.createIntArray();
    }

    public static final Parcelable.Creator<PermissionsResult> CREATOR = new Parcelable.Creator<PermissionsResult>() {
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
