/*
 * Lists the given ResolveInfo entries, one row each, showing the app's icon and label loaded from
 * the PackageManager. Rows are recycled: a new row is inflated only when no convertView is passed.
 * Its ViewHolder, kept as the view's tag, caches the icon and title views for later reuse.
 */
package com.torvibex.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.core.AppResources;

import java.util.List;

/**
 * Adapter for app chooser
 */
public final class AppChooserAdapter extends BaseAdapter {
  private List<ResolveInfo> apps;
  private LayoutInflater inflater;
  private PackageManager packageManager;

  public AppChooserAdapter(Context context, List<ResolveInfo> apps) {
    this.inflater = LayoutInflater.from(context);
    this.apps = apps;
    this.packageManager = context.getPackageManager();
  }

  @Override
  public int getCount() {
    return apps.size();
  }

  @Override
  public Object getItem(int position) {
    return apps.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id stays tied to the same app only while the list is
    // unchanged.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ResolveInfo resolveInfo = apps.get(position);
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(AppResources.LayoutResources.list_item_app_chooser, parent, false);
      holder.icon = (ImageView) convertView.findViewById(AppResources.IdResources.app_icon);
      holder.title = (TextView) convertView.findViewById(AppResources.IdResources.app_title);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // The icon and label are loaded on every bind, recycled rows included, so a reused row never
    // keeps another app's data.
    holder.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
    holder.title.setText(resolveInfo.loadLabel(packageManager));
    return convertView;
  }

  private static final class ViewHolder {
    public ImageView icon;
    public TextView title;
  }
}
