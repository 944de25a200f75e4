/*
 * Runs the installed binary with a command line through a shell and turns its stderr into progress
 * callbacks. execute passes each chunk of stderr to an OutputListener. ProgressOutputListener
 * parses an h:m:s time from a chunk and hands it, with its fixed from and to bounds, to the
 * runner's ProgressListener.
 */
package com.torvibex.ringtoneslicer.util;

import com.torvibex.ringtoneslicer.util.tasks.callbacks.ProgressListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegRunner {

	private static final String TAG = FfmpegRunner.class.getSimpleName();

	ProgressListener listener;

	public FfmpegRunner(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs the installed binary through sh and streams its stderr to the listener. Returns all
	 * stderr text, or throws IOException on a nonzero exit code. The paths reach the command as
	 * "$1", "$2" and so on, so the shell reads none of their characters as syntax.
	 */
	public static String execute(String command, OutputListener outputListener, String... paths)
			throws IOException, InterruptedException {

		command = BinaryInstaller.getBinaryPath() + " " + command;
		// sh -s reads its script from stdin, and -- ends option parsing, so a path starting with
		// "-" still becomes a positional argument.
		List<String> shell = new ArrayList<>(Arrays.asList("sh", "-s", "--"));
		shell.addAll(Arrays.asList(paths));
		Process process = new ProcessBuilder(shell).start();
		DataOutputStream os = new DataOutputStream(process.getOutputStream());
		os.write((command + "\n").getBytes());
		os.flush();
		// Closing stdin ends the script, so the shell exits after running the single command line.
		os.close();

		char[] buff = new char[80];
		InputStreamReader isr = new InputStreamReader(process.getErrorStream());
		StringBuilder sb = new StringBuilder();

		int charsRead;
		try {
			// Each read yields at most 80 chars, so one line of output may reach the listener
			// split across calls.
			while ((charsRead = isr.read(buff)) != -1) {
				String buffer = new String(buff, 0, charsRead);
				sb.append(buffer);
				outputListener.onOutput(buffer);
			}
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new IOException("Exit value is " + exitCode);
			}
		} finally {
			isr.close();
			process.destroy();
		}

		return sb.toString();
	}


	public interface OutputListener {
		void onOutput(String output);
	}

	public static final class ProgressOutputListener implements OutputListener {

		final FfmpegRunner ffmpegRunner;

		final double from;
		final double to;

		public ProgressOutputListener(FfmpegRunner ffmpegRunner,
		                              double from, double to) {
			this.ffmpegRunner = ffmpegRunner;

			this.from = from;
			this.to = to;
		}

		@Override
		public final void onOutput(String string) {

			String DURATION_REGEX = "((?:[a-z][a-z]+))" + "(" +
					":" + ")" + ".*?\\d+.*?\\d+.*?" + "(\\d+)" + "(" + ":" + ")" +
					"(\\d+)" + "(" + ":" + ")" + "(\\d+)";
			Pattern durationPattern;
			Matcher m;
			int progress = 0;
			// "abc: 1 2 00:01:05" matches with groups 3, 5 and 7 as 00, 01 and 05, which gives
			// 0*3600 + 1*60 + 5 = 65. Two runs of digits must come before the time for a match.
			durationPattern = Pattern.compile(DURATION_REGEX, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			m = durationPattern.matcher(string);
			if (m.find()) {
				int hours = Integer.parseInt(m.group(3));
				int mins = Integer.parseInt(m.group(5));
				int secs = Integer.parseInt(m.group(7));
				progress = hours * 3600 + mins * 60 + secs;
			}

			// Called for every chunk, with progress 0 when nothing matched.
			ffmpegRunner.listener.onProgress(from, to, progress);
		}

	}

	public interface Limits {
		/**
		 * Short.MAX_VALUE + 1 is computed as an int, giving "32768".
		 */
		String SHORT_MAX_VALUE = Integer.toString(Short.MAX_VALUE + 1);
	}


}
