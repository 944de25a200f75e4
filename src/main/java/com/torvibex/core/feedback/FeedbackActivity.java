/*
 * Lets the user type a feedback message and sends it by e-mail through a chooser. start() packs
 * the receiver, subject and hint into the launching Intent, and onCreate reads them back and
 * restores a draft that onSaveInstanceState saved under the body key. onSendClicked appends the
 * app name and version, the Android release and the device model to the message and builds a
 * mailto URI. onCancelClicked clears a non-blank draft first and closes the screen only when the
 * field is already blank.
 */
package com.torvibex.core.feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torvibex.core.AppResources;
import com.torvibex.core.arch.base.BaseActivity;
import com.torvibex.core.util.StringUtils;
import com.torvibex.core.util.ToastUtils;

/**
 * Feedback Activity.
 */
public class FeedbackActivity extends BaseActivity {
  /**
   * These extra keys are shared by start() and onCreate(); EXTRA_BODY is used only for the saved
   * instance state.
   */
  private static String EXTRA_RECEIVER = "receiver";
  private static String EXTRA_SUBJECT = "subject";
  private static String EXTRA_HINT = "hint";
  private static String EXTRA_BODY = "body";

  private EditText messageField;
  private String receiver;
  private String subject;
  private String hint;

  public static void start(Context context, String receiver, String subject, String hint) {
    Intent intent = new Intent(context, FeedbackActivity.class);
    intent.putExtra(EXTRA_RECEIVER, receiver);
    intent.putExtra(EXTRA_SUBJECT, subject);
    intent.putExtra(EXTRA_HINT, hint);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResources.LayoutResources.activity_feedback);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // The field must be looked up before the draft and hint below are applied to it.
    messageField = (EditText) findViewById(AppResources.IdResources.text);
    receiver = getIntent().getStringExtra(EXTRA_RECEIVER);
    subject = getIntent().getStringExtra(EXTRA_SUBJECT);
    hint = getIntent().getStringExtra(EXTRA_HINT);

    if (savedInstanceState != null) {
      messageField.setText(savedInstanceState.getString(EXTRA_BODY));
    }

    // An empty or missing hint leaves the layout's own hint in place.
    if (!TextUtils.isEmpty(hint)) {
      messageField.setHint(hint);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(EXTRA_BODY, messageField.getText().toString());
  }

  @SuppressWarnings("UnusedParameters")
  public void onSendClicked(View view) {
    String textFromView = messageField.getText().toString();
    // A message made only of spaces, carriage returns and line breaks counts as blank and shows a
    // toast instead of sending.
    if (StringUtils.isNotBlank(textFromView)) {
      String text = textFromView + "\n\n"
                    + FeedbackInfo.getAppNameAndVersion() + "\n"
                    + "Android version " + Build.VERSION.RELEASE + "\n";
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // This avoids repeating the brand: manufacturer "Foo" with model "Foo X1" appends just "Foo
      // X1", while model "X1" appends "Foo X1".
      if (!model.startsWith(manufacturer)) {
        text += manufacturer + " " + model;
      } else {
        text += model;
      }

      // Subject and body are percent-encoded, so an '&', '#' or '%' in them stays in its part.
      String uriText = "mailto:" + receiver +
                       "?subject=" + Uri.encode(subject) +
                       "&body=" + Uri.encode(text);
      Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
      emailIntent.setData(Uri.parse(uriText));
      // If no activity can be started, a toast says that no mail app is available.
      try {
        startActivity(Intent.createChooser(emailIntent, getString(AppResources.StringResources.feedback_send_via)));
      } catch (ActivityNotFoundException ignored) {
        ToastUtils.showLongToast(AppResources.StringResources.feedback_no_mail_app);
      }
    } else {
      ToastUtils.showLongToast(AppResources.StringResources.feedback_cant_be_empty);
    }
  }

  @SuppressWarnings("UnusedParameters")
  public void onCancelClicked(View view) {
    if (StringUtils.isNotBlank(messageField.getText().toString())) {
      messageField.setText("");
    } else {
      finish();
    }
  }

}
