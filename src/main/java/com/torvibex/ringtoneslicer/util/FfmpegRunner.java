package com.torvibex.ringtoneslicer.util;

import com.torvibex.ringtoneslicer.util.tasks.callbacks.ProgressListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FfmpegRunner {

	private static final String TAG = FfmpegRunner.class.getSimpleName();

	ProgressListener listener;

	public FfmpegRunner(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs the installed binary through sh and streams its stderr to the listener. Returns all
	 * stderr text, or throws IOException on a nonzero exit code.
	 */
	public static String execute(String command, OutputListener outputListener)
			throws IOException, InterruptedException {

		// The command is appended unquoted, so the shell splits its arguments on spaces.
		command = BinaryInstaller.getBinaryPath() + " " + command;
		Process process = Runtime.getRuntime().exec("sh");
		DataOutputStream os = new DataOutputStream(process.getOutputStream());
		os.write((command + "\n").getBytes());
		os.flush();
		// Closing stdin ends the shell after this single command, which lets the read loop reach
		// end of stream.
		os.close();

		// Chunks hold at most 80 chars, so one output line can arrive split across several calls.
		char[] buff = new char[80];
		InputStreamReader isr = new InputStreamReader(process.getErrorStream());
		StringBuilder sb = new StringBuilder();

		int charsRead;
		while ((charsRead = isr.read(buff)) != -1) {
			String buffer = new String(buff, 0, charsRead);
			sb.append(buffer);
			outputListener.onOutput(buffer);
		}
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new IOException("Exit value is " + exitCode);
		}

		return sb.toString();
	}


	public interface OutputListener {
		void onOutput(String output);
	}

	public interface Limits {
		/**
		 * "32768", one above Short.MAX_VALUE.
		 */
		String SHORT_MAX_VALUE = Integer.toString((int) Short.MAX_VALUE + 1);
	}


}
