/*
 * Holds one export's effect and output choices and turns them into a text effect chain. The chain
 * has equalizer bands driven by three gain steps, an optional compander preset, and fade-in and
 * fade-out lengths scaled to the selection duration. getBitrate and getSampleRate map the format
 * and quality index to strings. equals compares two objects through the built chain rather than
 * field by field.
 */
package com.torvibex.ringtoneslicer.util;

import android.text.TextUtils;

import com.torvibex.core.util.MathUtils;

import java.io.Serializable;

public final class AudioEffectSettings implements Serializable {

	/**
	 * eqGain maps index 3 to 0, so a new object starts with flat bands, MP3 output and quality 2
	 * (bitrate "320.9").
	 */
	public AudioEffectSettings() {
		lowGain = 3;
		midGain = 3;
		highGain = 3;
		format = "MP3";
		qualityIndex = 2;
	}

	public AudioEffectSettings(AudioEffectSettings audioEffectSettings) {
		fadeInType = audioEffectSettings.fadeInType;
		fadeOutType = audioEffectSettings.fadeOutType;
		lowGain = audioEffectSettings.lowGain;
		midGain = audioEffectSettings.midGain;
		highGain = audioEffectSettings.highGain;
		compandPreset = audioEffectSettings.compandPreset;
		format = audioEffectSettings.format;
		qualityIndex = audioEffectSettings.qualityIndex;
		sourceFormat = audioEffectSettings.sourceFormat;
	}

	public int fadeInType;
	public int fadeOutType;
	public int lowGain;
	public int midGain;
	public int highGain;
	public int compandPreset;
	public String format;
	public int qualityIndex;
	public String sourceFormat;

	@Override
	public final boolean equals(Object object) {
		boolean equal;
		if (object instanceof AudioEffectSettings) {

			AudioEffectSettings rhs = (AudioEffectSettings) object;
			// Filters are compared at a fixed duration of 10, so gain indices that map to the same
			// eqGain value count as equal. format must not be null here.
			equal = rhs.buildFilter(10.0D).equals(this.buildFilter(10.0D))
					&& rhs.format.equals(this.format)
					&& rhs.qualityIndex == this.qualityIndex
					&& TextUtils.equals(rhs.sourceFormat, this.sourceFormat);
		} else {
			equal = super.equals(object);
		}

		return equal;
	}

	public final String buildFilter(double selectDuration) {
		StringBuilder sb = new StringBuilder();
		sb.append("equalizer ").append(75).append(" ");
		sb.append("0.75q ").append(eqGain(this.lowGain)).append(" ");
		sb.append("equalizer ").append(125).append(" ");
		sb.append("0.75q ").append(eqGain(this.lowGain)).append(" ");
		sb.append("equalizer ").append(1500).append(" ");
		sb.append("0.75q ").append(eqGain(this.midGain)).append(" ");

		// Matches "amr" in any letter case; a null or empty source format counts as not AMR.
		boolean sourceIsAmr = !TextUtils.isEmpty(this.sourceFormat)
				&& this.sourceFormat.toLowerCase().equals("AMR".toLowerCase());

		// The three upper bands (6000, 10000 and 15000) are added only when the output is not
		// AMR-NB and the source is not AMR.
		if (!this.format.equals("AMR-NB") && !sourceIsAmr) {
			sb.append("equalizer ").append(6000).append(" ");
			sb.append("0.75q ").append(eqGain(this.midGain)).append(" ");
			sb.append("equalizer ").append(10000).append(" ");
			sb.append("0.75q ").append(eqGain(this.highGain)).append(" ");
			sb.append("equalizer ").append(15000).append(" ");
			sb.append("0.75q ").append(eqGain(this.highGain)).append(" ");
		}

		String compPreset;
		switch (this.compandPreset) {
			case 0:
				compPreset = "0,0";
				break;
			case 1:
				compPreset = "-25,-23,-20,-19,-18,-17,-12,-11,-5,-4";
				break;
			case 2:
				compPreset = "-22,-20,-18,-16,-12,-10,-6,-4";
				break;
			case 3:
				compPreset = "-35,-32,-30,-27,-23,-20,-18,-15,-13,-10";
				break;
			case 4:
				compPreset = "-40,-34,-30,-24,-22,-16,-16,-10";
				break;
			default:
				compPreset = "";
		}

		// Preset 0 adds nothing, and presets 1 to 4 add "compand 0.5,0.2 6:<list> ". Any other
		// value still adds the compand term, with an empty list.
		if (!"0,0".equals(compPreset)) {
			sb.append("compand ").append(0.5F).append(",");
			sb.append(0.2F).append(" ");
			sb.append("6:");
			sb.append(compPreset).append(" ");
		}

		// With duration 12, fade-in 1 and fade-out 2, this writes "fade h " plus the rounded
		// 12/12, then " 12.0 " plus the rounded 12/10. A fade-out on its own writes "0" for the
		// fade-in.
		if (this.fadeInType != 0 || fadeOutType != 0) {
			sb.append("fade h ");
			sb.append(fadeDuration(this.fadeInType, selectDuration));
			if (fadeOutType != 0) {
				sb.append(" ");
				sb.append(selectDuration).append(" ");
				sb.append(fadeDuration(this.fadeOutType, selectDuration));
			}
		}

		return sb.toString();
	}

	@Override
	public final String toString() {
		// Duration 0 makes every fade length come from 0.
		return buildFilter(0);
	}

	private static String fadeDuration(int fadeType, double selectDuration) {
		String fadeDuration = "";

		double fadeValue = 0;
		switch (fadeType) {
			case 0:
				fadeDuration = "0";
				break;
			case 1:
				fadeValue = selectDuration / 12.0D;
				break;
			case 2:
				fadeValue = selectDuration / 10.0D;
				break;
			case 3:
				fadeValue = selectDuration / 8.0D;
				break;
			case 4:
				fadeValue = selectDuration / 6.0D;
				break;
			case 5:
				fadeValue = selectDuration / 4.0D;
				break;
			case 6:
				fadeValue = selectDuration / 2.0D;
		}

		// Types outside 0 to 6 fall through with fadeValue 0 and return the rounded 0.
		if (!fadeDuration.equals("0")) {
			fadeDuration = String.valueOf(MathUtils.round(fadeValue));
		}

		return fadeDuration;
	}

	/**
	 * Only MP3 and AMR-NB have bitrates; other formats, or indices outside 0 to 2, return an empty
	 * string.
	 */
	public final String getBitrate() {
		String bitRate = "";
		if (this.format.equals("MP3")) {
			switch (qualityIndex) {
				case 0:
					bitRate = "128.9";
					break;
				case 1:
					bitRate = "256.9";
					break;
				case 2:
					bitRate = "320.9";
					break;
			}
		} else if (this.format.equals("AMR-NB")) {
			switch (qualityIndex) {
				case 0:
					bitRate = "6";
					break;
				case 1:
					bitRate = "7";
					break;
				case 2:
					bitRate = "5";
					break;
			}
		}

		return bitRate;
	}

	public final String getSampleRate() {
		String sampleRate = "";
		// Only WAV gets a sample rate; other formats return an empty string.
		if (this.format.equals("WAV")) {
			switch (qualityIndex) {
				case 0:
					sampleRate = "44100";
					break;
				case 1:
					sampleRate = "48000";
					break;
				case 2:
					sampleRate = "22050";
					break;
			}
		}

		return sampleRate;
	}

	/**
	 * Maps index 0..6 to -6..6 in steps of 2, centered on index 3, so 5 gives 4. Any other index
	 * gives 0.
	 */
	private static int eqGain(int gainIndex) {
		int result = 0;
		switch (gainIndex) {
			case 3:
				result = 0;
				break;
			case 4:
				result = 2;
				break;
			case 5:
				result = 4;
				break;
			case 6:
				result = 6;
				break;
			case 2:
				result = -2;
				break;
			case 1:
				result = -4;
				break;
			case 0:
				result = -6;
		}
		return result;
	}
}
