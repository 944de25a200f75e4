/*
 * Maps a stored theme number (0 to 3) to color values for the waveform view: strokes and
 * backgrounds for the selected and unselected parts, the playback indicator, grid lines and
 * timecode. The theme is read once from preferences when the class loads, and setColorTheme can
 * change it in memory afterwards. Every getter reads the current value on each call, so calls made
 * after a change see the new colors. An unknown theme number gives color 0, which is fully
 * transparent as an ARGB int.
 */
package com.torvibex.ringtoneslicer.util;

import com.torvibex.core.util.ColorUtils;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StringUtils;
import com.torvibex.ringtoneslicer.R;

public final class ThemeColors {
    /**
     * Values 0 to 3 select the green, brown_orange, grey and blue resource sets; isBlueTheme tests
     * for 3 and isGreyTheme for 2.
     */
    private static int colorTheme;

    static {
        // "3" is used when the preference is absent. A stored value that is not an integer makes
        // parseInt throw during class initialization, and the class then fails to load.
        String key = StringUtils.getString(R.string.shared_pref_color_theme);
        String theme = PreferencesHelper.getInstance().get(key,
                "3");
        // The preference holds the theme as a string, so it is parsed to an int once, here.
        colorTheme = Integer.parseInt(theme);
    }

    /**
     * Only the static field changes and the preference is not written, so the next process start
     * reads the stored value again.
     */
    public static void setColorTheme(int colorTheme) {
        ThemeColors.colorTheme = colorTheme;
    }

    /**
     * Theme 3 uses the blue "down" resource, so this returns the same color as
     * getWaveformUnselectedDownColor in all four themes.
     */
    public static int getWaveformUnselectedColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_unselected);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_unselected);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_unselected);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_unselected_down);
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * The selected stroke uses one resource per theme, with no up or down split in this class.
     */
    public static int getWaveformSelectedColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_selected);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_selected);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_selected);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_selected_down);
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * Theme 2 uses the grey "down" background, which makes this equal to
     * getWaveformUnselectedDownBackgroundColor in every theme.
     */
    public static int getWaveformUnselectedBackgroundColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_unselected_bkgnd);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_unselected_down_bkgnd);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_unselected_bkgnd);
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * Reads the same four resources as getSelectionBackgroundColor.
     */
    public static int getWaveformSelectedBackgroundColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_selected_bkgnd);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_selected_bkgnd);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_selected_bkgnd);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_selected_bkgnd);
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * Only theme 3 differs from the down variant, using blue "up" in place of blue "down"; themes
     * 0 to 2 use one resource for both halves.
     */
    public static int getWaveformUnselectedUpColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_unselected);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_unselected);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_unselected);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_unselected_up);
                break;
            default:
                color = 0;
        }
        return color;
    }

    public static int getWaveformUnselectedDownColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_unselected);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_unselected);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_unselected);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_unselected_down);
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * Only theme 2 differs from the down background, using the grey "up" background; the other
     * themes use one background for both halves.
     */
    public static int getWaveformUnselectedUpBackgroundColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_unselected_bkgnd);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_unselected_up_bkgnd);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_unselected_bkgnd);
                break;
            default:
                color = 0;
        }
        return color;
    }

    public static int getWaveformUnselectedDownBackgroundColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_unselected_bkgnd);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_unselected_down_bkgnd);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_unselected_bkgnd);
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * The playback indicator, grid line, center grid line and timecode getters each pick one
     * resource per theme by the same numbering; with theme 1, each returns its brown_orange_
     * resource.
     */
    public static int getPlaybackIndicatorColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_playback_indicator);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_playback_indicator);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_playback_indicator);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_playback_indicator);
                break;
            default:
                color = 0;
        }
        return color;
    }

    public static int getGridLineColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_grid_line);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_grid_line);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_grid_line);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_grid_line);
                break;
            default:
                color = 0;
        }
        return color;
    }

    public static int getCenterGridLineColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_center_grid_line);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_center_grid_line);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_center_grid_line);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_center_grid_line);
                break;
            default:
                color = 0;
        }
        return color;
    }

    public static int getTimecodeColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_timecode);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_timecode);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_timecode);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_timecode);
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * Alias of getWaveformUnselectedColor, so theme 3 gets the blue "down" resource here as well.
     */
    public static int getWaveformColor() {
        return getWaveformUnselectedColor();
    }

    /**
     * The two gradient colors ignore the theme and always read the same resource.
     */
    public static int getSelectionBorderGradientBlack() {
        return ColorUtils.getColor(R.color.selection_border_gradient_black);
    }

    public static int getSelectionBorderGradientTransparent() {
        return ColorUtils.getColor(R.color.selection_border_gradient_transparent);
    }

    public static boolean isBlueTheme() {
        return colorTheme == 3;
    }

    public static boolean isGreyTheme() {
        return colorTheme == 2;
    }

    /**
     * Same switch and resources as getWaveformSelectedBackgroundColor. Editing one without the
     * other makes the selection background differ from the selected waveform background.
     */
    public static int getSelectionBackgroundColor() {
        int color;
        switch (colorTheme) {
            case 0:
                color = ColorUtils.getColor(R.color.green_waveform_selected_bkgnd);
                break;
            case 1:
                color = ColorUtils.getColor(R.color.brown_orange_waveform_selected_bkgnd);
                break;
            case 2:
                color = ColorUtils.getColor(R.color.grey_waveform_selected_bkgnd);
                break;
            case 3:
                color = ColorUtils.getColor(R.color.blue_waveform_selected_bkgnd);
                break;
            default:
                color = 0;
        }
        return color;
    }
}
