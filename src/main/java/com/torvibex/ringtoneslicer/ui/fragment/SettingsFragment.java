/*
 * Builds the settings screen from R.xml.activity_settings and wires every preference in onCreate.
 * The theme and save type lists show their stored choice as summary and refresh it on change. The
 * home folder item starts FilePickActivity for a result, and the two feedback items open a mail
 * chooser or the app store. onActivityResult receives the picked folder, toasts it and stores it
 * under the home folder key. sendMailToDeveloper reads getArguments, so the fragment needs the
 * arguments that newInstance sets.
 */
package com.torvibex.ringtoneslicer.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.torvibex.core.util.MarketUtils;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.settings.feedback.FeedbackConfig;
import com.torvibex.ringtoneslicer.settings.feedback.RegularFeedbackConfig;
import com.torvibex.ringtoneslicer.ui.activity.FilePickActivity;
import com.torvibex.ringtoneslicer.util.ThemeColors;

public class SettingsFragment extends PreferenceFragment {

    public static final String TAG = "SettingsFragment";

    private ListPreference themePreference;
    private ListPreference saveTypePreference;
    private Preference homeFolderPreference;

    private Preference contactDeveloperPreference;
    private Preference feedbackGooglePlayPreference;

    /**
     * @param pro whether the app is paid, which picks the contact developer mail's subject
     */
    public static SettingsFragment newInstance(boolean pro) {
        Bundle args = new Bundle();
        args.putBoolean("pro", pro);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance across configuration changes, so onCreate and the listeners
        // below are not rebuilt on rotation.
        setRetainInstance(true);

        addPreferencesFromResource(R.xml.activity_settings);

        final Resources resources = getResources();

        // Get some shared preferences

        //Theme Selection
        String sharedPreferenceKey = getString(R.string.shared_pref_color_theme);
        // Stored values are index strings, with "0" as the default. The parsed number indexes
        // R.array.theme_names directly, so a non-numeric value throws NumberFormatException and an
        // index past the array end throws ArrayIndexOutOfBoundsException.
        String sharedPreferenceValue = PreferencesHelper.getInstance().get(sharedPreferenceKey, "0");
        int chosenOption = Integer.parseInt(sharedPreferenceValue);
        String currentOptionString = resources.getStringArray(R.array.theme_names)[chosenOption];
        //Ringtone save option
        String saveTypeKey = getString(R.string.shared_pref_save_type);
        // sharedPreferenceValue and chosenOption are reused for the save type, which indexes
        // R.array.save_types_names the same way.
        sharedPreferenceValue = PreferencesHelper.getInstance().get(saveTypeKey, "0");
        chosenOption = Integer.parseInt(sharedPreferenceValue);
        String currentSaveTypeString = resources.getStringArray(R.array.save_types_names)[chosenOption];
        //Home folder selection
        final String homeFolderKey = getString(R.string.shared_pref_home_folder);

        // Set current settings as summary of Preference

        themePreference = (ListPreference) findPreference(sharedPreferenceKey);
        // findPreference uses the same key read above, so the first summary matches the stored
        // value.
        themePreference.setSummary(currentOptionString);
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the entry value string. For example "2" becomes index 2, which picks
                // both the theme passed to ThemeColors and the summary name. Returning true lets
                // the preference save the new value.
                final String typeFromList = (String) newValue;
                int positionInArray = Integer.parseInt(typeFromList);

                ThemeColors.setColorTheme(positionInArray);

                String chosenOptionString = resources.getStringArray(R.array.theme_names)[positionInArray];
                preference.setSummary(chosenOptionString);
                return true;
            }
        });

        saveTypePreference = (ListPreference) findPreference(saveTypeKey);
        saveTypePreference.setSummary(currentSaveTypeString);
        saveTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same index lookup as the theme listener, without applying anything beyond the
                // summary.
                final String typeFromList = (String) newValue;
                int positionInArray = Integer.parseInt(typeFromList);

                String chosenOptionString = resources.getStringArray(R.array.save_types_names)[positionInArray];
                preference.setSummary(chosenOptionString);
                return true;
            }
        });

        homeFolderPreference = findPreference(homeFolderKey);
        homeFolderPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FilePickActivity.class);
                // 42 must match the request code checked in onActivityResult. The current home
                // folder is the picker's start folder.
                intent.putExtra("requestCode", 42);
                // An empty string is passed when no home folder has been stored yet.
                String homeFolderRaw = PreferencesHelper.getInstance().get(homeFolderKey, "");
                intent.putExtra("startFolder", homeFolderRaw);
                startActivityForResult(intent, 42);
                return true;
            }
        });

        final String contactDeveloperKey = getString(R.string.shared_pref_feedback);
        contactDeveloperPreference = findPreference(contactDeveloperKey);
        contactDeveloperPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendMailToDeveloper();
                return true;
            }

            private void sendMailToDeveloper() {
                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

                //here we build src URL to send email
                FeedbackConfig config = getArguments().getBoolean("pro") ? new FeedbackConfig() : new RegularFeedbackConfig();
                // The body is left empty. The receiver and subject come from the config chosen by
                // the "pro" argument.
                final String src = "mailto:" + config.getReceiver() +
                        "?subject=" + config.getSubject() +
                        "&body=";

                //finally parse src
                Uri data = Uri.parse(src.replace(" ", "%20"));
                sendIntent.setData(data);

                // If starting the chooser throws ActivityNotFoundException, the user sees a toast
                // instead of the app failing.
                try {
                    startActivity(Intent.createChooser(sendIntent,
                            getString(R.string.feedback_send_via)));
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showLongToast(R.string.feedback_no_mail_app);
                }
            }

        });

        final String feedbackGooglePlayKey = getString(R.string.shared_pref_feedback_google_play);
        feedbackGooglePlayPreference = findPreference(feedbackGooglePlayKey);
        feedbackGooglePlayPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MarketUtils.openAppStore(getActivity(), null);
                return true;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Request code is " + requestCode);

        // Results with no data skip everything here, including the super call. Only request 42
        // with RESULT_OK stores a folder.
        if (data != null) {
            if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
                // The folder string is stored unchanged under the key the home folder click reads,
                // so the next picker starts there.
                final String pickedFolder = data.getStringExtra("pickedFolder");
                String toastHomeFolderPick = getString(R.string.home_folder_pref_toast) + " \"" + pickedFolder + "\"";
                ToastUtils.showLongToast(toastHomeFolderPick);

                //put to shared preferences
                String homeFolderKey = getString(R.string.shared_pref_home_folder);
                PreferencesHelper.getInstance().put(homeFolderKey, pickedFolder);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
