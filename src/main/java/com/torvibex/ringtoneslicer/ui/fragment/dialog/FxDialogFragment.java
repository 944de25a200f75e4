/*
 * Shows six spinners: fade in, fade out, three gain bands and a compand preset. Each spinner
 * starts on the position stored in one int field of the settings and writes that position back.
 * newInstance stores an AudioEffectSettings built from the caller's settings in the arguments. On
 * OK the dialog fills the argument object from the spinners and passes it to the host activity,
 * which must implement Listener or the cast fails. The static spinner helper is reused by
 * SaveDialogFragment.
 */
package com.torvibex.ringtoneslicer.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torvibex.ringtoneslicer.R;
import com.torvibex.ringtoneslicer.util.AudioEffectSettings;

/**
 * Edits a copy of the effect settings it is given and hands the copy back on OK.
 */
public class FxDialogFragment extends DialogFragment {

    public interface Listener {
        void onEffectsChanged(AudioEffectSettings settings);
    }

    /**
     * The settings go into the arguments bundle, which the platform keeps when it recreates the
     * fragment, where a constructor argument would be lost.
     */
    public static FxDialogFragment newInstance(AudioEffectSettings settings) {
        Bundle args = new Bundle();
        args.putSerializable("settings", new AudioEffectSettings(settings));
        FxDialogFragment fragment = new FxDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK handler later fills in this same object. It is final so the anonymous listener
        // can capture it.
        final AudioEffectSettings settings = (AudioEffectSettings) getArguments().getSerializable("settings");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fx, null);
        // Each field's int is used directly as a list position, so it must index an entry of the
        // named array: for example, fadeInType 2 selects the third entry of fade_names.
        final Spinner fadeIn = spinner(view, R.id.fx_fade_in, R.array.fade_names, settings.fadeInType);
        final Spinner fadeOut = spinner(view, R.id.fx_fade_out, R.array.fade_names, settings.fadeOutType);
        final Spinner low = spinner(view, R.id.fx_low, R.array.gain_names, settings.lowGain);
        final Spinner mid = spinner(view, R.id.fx_mid, R.array.gain_names, settings.midGain);
        final Spinner high = spinner(view, R.id.fx_high, R.array.gain_names, settings.highGain);
        final Spinner compand = spinner(view, R.id.fx_compand, R.array.compand_names, settings.compandPreset);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_fx)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions map back to the fields one to one, the reverse of the setup
                        // above, so the order of each array fixes the meaning of the stored
                        // values.
                        settings.fadeInType = fadeIn.getSelectedItemPosition();
                        settings.fadeOutType = fadeOut.getSelectedItemPosition();
                        settings.lowGain = low.getSelectedItemPosition();
                        settings.midGain = mid.getSelectedItemPosition();
                        settings.highGain = high.getSelectedItemPosition();
                        settings.compandPreset = compand.getSelectedItemPosition();
                        ((Listener) getActivity()).onEffectsChanged(settings);
                    }
                })
                .create();
    }

    /**
     * Finds the spinner, fills it from a string-array resource using the platform's simple item
     * layouts, and selects the given position. It is static and package-private so the save dialog
     * can build its spinners the same way.
     */
    static Spinner spinner(View view, int id, int namesId, int selection) {
        Spinner spinner = (Spinner) view.findViewById(id);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(), namesId,
                android.R.layout.simple_spinner_item);
        // createFromResource uses the one item layout for both the closed and the open view; this
        // line gives the open list its dropdown layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Called after setAdapter, so the position refers to the adapter's items.
        spinner.setSelection(selection);
        return spinner;
    }
}
