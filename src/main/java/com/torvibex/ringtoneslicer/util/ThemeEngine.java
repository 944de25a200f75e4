/*
 * Maps one theme index, held in currentTheme, to the color values used to draw a waveform editor.
 * The index is read from shared preferences once, when the class is first loaded, and setNewTheme
 * can replace it later. Every themed getter switches on that index and resolves a color resource
 * through ColorUtils.getColor. The Up and Down getter pairs differ only for the blue theme's
 * waveform colors and the grey theme's unselected background. Those are the same two themes that
 * isWaveformGradient and isBackgroundGradient report.
 */
package com.torvibex.ringtoneslicer.util;

import com.torvibex.core.util.ColorUtils;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.StringUtils;
import com.torvibex.ringtoneslicer.R;

public class ThemeEngine {

    /**
     * Theme indices that the getter switches match currentTheme against; the Up and Down getters
     * use the literals 0 to 3, which are these same numbers.
     */
    public static final int THEME_GREEN = 0;
    public static final int THEME_BROWN_YELLOW = 1;
    public static final int THEME_GREY_GRADIENT = 2;
    public static final int THEME_BLUE_GRADIENT = 3;

    /**
     * Kept as a string because the saved theme preference is read as a string and then parsed; it
     * is the fallback when no theme has been stored.
     */
    public static final String DEFAULT_THEME = "3"; //DEFAULT THEME IS BLUE_GRADIENT

    /**
     * Theme index shared by all getters; the static block overwrites the initial 0 before any
     * method can run. Values outside 0 to 3 are not rejected, and with such a value every themed
     * getter returns 0.
     */
    private static int currentTheme = 0;

    static {
    	// Runs once, on first use of the class, so PreferencesHelper and string resources must
    	// already be usable then. The stored value must be a decimal integer string, or parseInt
    	// throws and the class fails to initialize.
    	currentTheme = Integer.parseInt(PreferencesHelper.getInstance().get(StringUtils.getString(R.string.shared_pref_color_theme), DEFAULT_THEME));
    }

    /**
     * Changes only the in-memory index and writes no preference, so the next start of the process
     * reads whatever is stored. No range check is made here.
     */
    public static void setNewTheme(int theme) {
        currentTheme = theme;
    }

    /**
     * Resolves the same resource as getWaveformDownColor in every theme; for blue that is
     * blue_waveform_unselected_down.
     */
    public static int getWaveformColor() {
        // Remains 0 when currentTheme matches no case, and that 0 is what gets returned; every
        // themed getter below follows this pattern.
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_waveform_unselected);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_unselected);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_waveform_unselected);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_waveform_unselected_down);
                break;
        }
        return result;
    }

    /**
     * Gives the same resource as getWaveformSelectedDownColor in every theme.
     */
    public static int getWaveformSelectedColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_waveform_selected);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_selected);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_waveform_selected);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_waveform_selected_down);
                break;
        }
        return result;
    }

    /**
     * Resolves exactly the resources of getBackgroundSelectedColor for all four themes;
     * getPreviewSelectionColor delegates here.
     */
    public static int getSelectionColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_waveform_selected_bkgnd);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_selected_bkgnd);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_waveform_selected_bkgnd);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_waveform_selected_bkgnd);
                break;
        }
        return result;
    }

    /**
     * Matches getBackgroundDownColor in every theme; for grey this means the down background
     * resource, not the up one.
     */
    public static int getBackgroundColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_waveform_unselected_bkgnd);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_waveform_unselected_down_bkgnd);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_waveform_unselected_bkgnd);
                break;
        }
        return result;
    }

    /**
     * Same resources as getSelectionColor, theme for theme.
     */
    public static int getBackgroundSelectedColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_waveform_selected_bkgnd);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_selected_bkgnd);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_waveform_selected_bkgnd);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_waveform_selected_bkgnd);
                break;
        }
        return result;
    }

    /**
     * Only the blue theme has a separate up color here; the other three themes return the same
     * color as getWaveformDownColor.
     */
    public static int getWaveformUpColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_unselected);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_unselected);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_unselected);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_unselected_up);
                break;
        }
        return result;
    }

    /**
     * Differs from getWaveformSelectedDownColor only in the blue theme, which uses
     * blue_waveform_selected_up.
     */
    public static int getWaveformSelectedUpColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_selected);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_selected);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_selected);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_selected_up);
                break;
        }
        return result;
    }

    /**
     * Green, brown and grey give the same selected resource as getWaveformSelectedUpColor; blue
     * gives its down variant.
     */
    public static int getWaveformSelectedDownColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_selected);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_selected);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_selected);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_selected_down);
                break;
        }
        return result;
    }

    /**
     * Same resources as getWaveformColor for all four themes.
     */
    public static int getWaveformDownColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_unselected);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_unselected);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_unselected);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_unselected_down);
                break;
        }
        return result;
    }

    /**
     * Only grey differs from getBackgroundDownColor, through grey_waveform_unselected_up_bkgnd;
     * this pairs with isBackgroundGradient being true for grey.
     */
    public static int getBackgroundUpColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_unselected_bkgnd);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_unselected_up_bkgnd);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_unselected_bkgnd);
                break;
        }
        return result;
    }

    /**
     * Grey gives its down background here; the other themes give the same resource as
     * getBackgroundUpColor.
     */
    public static int getBackgroundDownColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_unselected_bkgnd);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_unselected_down_bkgnd);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_unselected_bkgnd);
                break;
        }
        return result;
    }

    /**
     * Same resource as getBackgroundSelectedDownColor in every theme, so the two
     * selected-background getters are interchangeable.
     */
    public static int getBackgroundSelectedUpColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_selected_bkgnd);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_selected_bkgnd);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_selected_bkgnd);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_selected_bkgnd);
                break;
        }
        return result;
    }

    public static int getBackgroundSelectedDownColor() {
        int result = 0;
        switch (currentTheme) {
            case 0:
                result = ColorUtils.getColor(R.color.green_waveform_selected_bkgnd);
                break;
            case 1:
                result = ColorUtils.getColor(R.color.brown_orange_waveform_selected_bkgnd);
                break;
            case 2:
                result = ColorUtils.getColor(R.color.grey_waveform_selected_bkgnd);
                break;
            case 3:
                result = ColorUtils.getColor(R.color.blue_waveform_selected_bkgnd);
                break;
        }
        return result;
    }

    /**
     * Each theme has its own playback indicator resource, with no up or down variant.
     */
    public static int getPlaybackLineColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_playback_indicator);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_playback_indicator);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_playback_indicator);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_playback_indicator);
                break;
        }
        return result;
    }

    /**
     * Grid line color per theme; getCenterAndLimitLinesColor uses a separate center resource for
     * each theme.
     */
    public static int getGridColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_grid_line);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_grid_line);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_grid_line);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_grid_line);
                break;
        }
        return result;
    }

    public static int getCenterAndLimitLinesColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_center_grid_line);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_center_grid_line);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_center_grid_line);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_center_grid_line);
                break;
        }
        return result;
    }

    /**
     * Timecode text color follows the theme like the grid and playback colors.
     */
    public static int getTimecodeTextColor() {
        int result = 0;
        switch (currentTheme) {
            case THEME_GREEN:
                result = ColorUtils.getColor(R.color.green_timecode);
                break;
            case THEME_BROWN_YELLOW:
                result = ColorUtils.getColor(R.color.brown_orange_timecode);
                break;
            case THEME_GREY_GRADIENT:
                result = ColorUtils.getColor(R.color.grey_timecode);
                break;
            case THEME_BLUE_GRADIENT:
                result = ColorUtils.getColor(R.color.blue_timecode);
                break;
        }
        return result;
    }

    /**
     * Preview lines reuse the unselected waveform color, so they follow the theme without
     * resources of their own.
     */
    public static int getPreviewLineColor() {
        return getWaveformColor();
    }

    /**
     * Preview selection reuses the selection color, which is the same as the selected background.
     */
    public static int getPreviewSelectionColor() {
        return getSelectionColor();
    }

    /**
     * The selection border colors ignore currentTheme: all themes get the same start and end
     * resources.
     */
    public static int getSelectionBorderStartColor() {
        return ColorUtils.getColor(R.color.selection_border_gradient_black);
    }

    public static int getSelectionBorderEndColor() {
        return ColorUtils.getColor(R.color.selection_border_gradient_transparent);
    }

    /**
     * True only for blue, the one theme whose waveform Up and Down colors differ.
     */
    public static boolean isWaveformGradient() {
        return currentTheme == THEME_BLUE_GRADIENT;
    }

    /**
     * True only for grey, the one theme whose unselected background Up and Down colors differ.
     */
    public static boolean isBackgroundGradient() {
        return currentTheme == THEME_GREY_GRADIENT;
    }
}
