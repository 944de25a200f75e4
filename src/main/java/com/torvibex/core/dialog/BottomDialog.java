/*
 * Builds a full-width dialog anchored to the bottom of the screen from a fluent Builder that
 * collects title, content, button texts, listeners and a cancelable flag. The constructor inflates
 * the bottom_dialog layout and fills only the views whose Builder value is non-null. It wires each
 * shown button to run its listener and then dismiss, and stores the finished Dialog back on the
 * Builder. show() later reads that stored Dialog and posts its display to the main thread.
 */
package com.torvibex.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.core.AppResources;

@SuppressWarnings("WeakerAccess")
public final class BottomDialog {

  public interface ButtonClickListener {

    void onClick();

  }

  public static final class Builder {

    protected Drawable icon;
    protected CharSequence title;
    protected CharSequence content;
    protected CharSequence okText;
    protected ButtonClickListener okListener;
    protected CharSequence cancelText;
    protected ButtonClickListener cancelListener;
    protected View customView;
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected boolean cancelable;

    protected Context context;
    protected Activity activity;
    /**
     * Set by the BottomDialog constructor and read by show(), so the Builder and the dialog it
     * built share this one Dialog.
     */
    protected Dialog dialog;

    public Builder(@NonNull Context context) {
      // The context is cast to Activity because the constructor needs its layout inflater; a
      // context that is not an Activity throws ClassCastException here.
      this.activity = (Activity) context;
      this.context = context;
      // Dialogs are cancelable unless setNotCancelable() is called.
      this.cancelable = true;
    }

    public Builder setTitle(@NonNull CharSequence title) {
      this.title = title;
      return this;
    }

    public Builder setContent(@NonNull CharSequence content) {
      this.content = content;
      return this;
    }

    public Builder setOkText(@NonNull CharSequence proceedText) {
      this.okText = proceedText;
      return this;
    }

    public Builder setOkListener(@NonNull ButtonClickListener okListener) {
      this.okListener = okListener;
      return this;
    }

    public Builder setCancelText(@NonNull CharSequence cancelText) {
      this.cancelText = cancelText;
      return this;
    }

    public Builder setCancelListener(@NonNull ButtonClickListener cancelListener) {
      this.cancelListener = cancelListener;
      return this;
    }

    public Builder setNotCancelable() {
      this.cancelable = false;
      return this;
    }

    /**
     * The views are filled right away from the Builder's current values. Setters called afterwards
     * don't change the built layout's texts, but the listeners and the cancelable flag are read
     * again at click and key time.
     */
    @UiThread
    public BottomDialog build() {
      return new BottomDialog(this);
    }
  }

  protected BottomDialog(Builder builder) {
    this.builder = builder;
    final Dialog dialog = new Dialog(builder.context, AppResources.StyleResources.BottomDialogs);

    View layout = builder.activity.getLayoutInflater().inflate(AppResources.LayoutResources.bottom_dialog, null);
    ImageView icon = (ImageView) layout.findViewById(AppResources.IdResources.bottomDialog_icon);
    TextView title = (TextView) layout.findViewById(AppResources.IdResources.bottomDialog_title);
    TextView content = (TextView) layout.findViewById(AppResources.IdResources.bottomDialog_content);
    FrameLayout customView = (FrameLayout) layout.findViewById(AppResources.IdResources.bottomDialog_custom_view);
    Button cancel = (Button) layout.findViewById(AppResources.IdResources.bottomDialog_cancel);
    Button ok = (Button) layout.findViewById(AppResources.IdResources.bottomDialog_ok);

    // Values left unset leave the inflated layout's defaults in place.
    if (builder.icon != null) {
      icon.setVisibility(View.VISIBLE);
      icon.setImageDrawable(builder.icon);
    }

    if (builder.title != null) {
      title.setText(builder.title);
    }

    if (builder.content != null) {
      content.setText(builder.content);
    }

    // The padding goes on the container frame, not on the custom view itself.
    if (builder.customView != null) {
      customView.addView(builder.customView);
      customView.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom);
    }

    // A button appears only if its text was set, so a listener set without text is never called.
    if (builder.okText != null) {
      ok.setVisibility(View.VISIBLE);
      ok.setText(builder.okText);
      ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (builder.okListener != null) {
            builder.okListener.onClick();
          }
          // The dialog is dismissed after the listener runs, so the listener still runs while the
          // dialog is showing.
          dialog.dismiss();
        }
      });
    }

    if (builder.cancelText != null) {
      cancel.setVisibility(View.VISIBLE);
      cancel.setText(builder.cancelText);
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (builder.cancelListener != null) {
            builder.cancelListener.onClick();
          }
          dialog.dismiss();
        }
      });
    }

    // Returns true, consuming the event, only for Back while not cancelable. Every other key falls
    // through to default handling.
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && !builder.cancelable;
      }
    });
    // After setContentView, the window is sized to full width and content height and pinned to the
    // bottom edge.
    dialog.setContentView(layout);
    dialog.setCancelable(builder.cancelable);
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    builder.dialog = dialog;
  }

  protected final Builder builder;
  /**
   * Shared by every instance; posting to it defers show() to the main looper's next turn, even
   * when the caller is already on the main thread.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  @UiThread
  public void show() {

    // Nothing is posted unless a built Dialog is stored on the Builder.
    if (builder != null && builder.dialog != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          builder.dialog.show();
        }
      });
    }
  }

}
