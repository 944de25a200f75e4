/*
 * Shows a titled list of apps that can handle a share intent for the given MIME type and reports
 * the tapped app's package to the listener. newInstance() stores the title, the MIME type and an
 * excluded-package array in the arguments. onCreateDialog queries the matching activities, drops
 * the excluded ones, and passes the rest to an AppChooserAdapter.
 */
package com.torvibex.core.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.torvibex.core.arch.App;
import com.torvibex.core.arch.base.mvp.dialog.BaseDialogFragment;
import com.torvibex.ringtoneslicer.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ShareDialogFragment extends BaseDialogFragment<ShareCallback> {

  public static ShareDialogFragment newInstance(String mimeType) {
    String[] excludedPackages = new String[0];
    Bundle args = new Bundle();
    args.putInt("titleId", R.string.action_share);
    args.putStringArray("excludedPackages", excludedPackages);
    args.putString("mimeType", mimeType);
    ShareDialogFragment fragment = new ShareDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int titleId = getArguments().getInt("titleId");
    final String mimeType = getArguments().getString("mimeType");
    String[] excludedPackages = getArguments().getStringArray("excludedPackages");

    //noinspection ConstantConditions
    final List<ResolveInfo> resolveInfos =
        App.getInstance().getPackageManager().queryIntentActivities(ShareUtils.createShareIntent(mimeType), 0);

    Iterator<ResolveInfo> iterator = resolveInfos.iterator();
    // Arrays.binarySearch needs excludedPackages to be sorted, and a null array skips this loop
    // entirely. Removal goes through the iterator so the list can shrink while it is walked.
    while (iterator.hasNext() && excludedPackages != null) {
      ResolveInfo ri = iterator.next();
      if (Arrays.binarySearch(excludedPackages, ri.activityInfo.packageName) >= 0) {
        iterator.remove();
      }
    }

    AppChooserAdapter adapter = new AppChooserAdapter(getActivity(), resolveInfos);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(titleId);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // A fresh intent is built for the tapped row. Only its package is passed on, looked up by
        // the clicked position in the same filtered list the adapter shows.
        Intent intent = ShareUtils.createShareIntent(mimeType);
        intent.setPackage(resolveInfos.get(which).activityInfo.packageName);
        if (listener != null) {
          listener.onShareSelected(intent.getPackage());
        }
      }
    });
    return builder.create();
  }

}
