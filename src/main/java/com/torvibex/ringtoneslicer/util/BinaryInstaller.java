/*
 * Copies the bundled "bin" asset into app-private storage on a background thread, makes it
 * executable, and reports success or failure to a callback on the main thread. Before starting the
 * thread, install logs the CPU family, plus NEON support on ARM, as an analytics event.
 * isInstalling returns true from the call until the worker finishes, on every path. getBinaryPath
 * names the same file that the copy writes and that FfmpegRunner runs.
 */
package com.torvibex.ringtoneslicer.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.util.AppContextHolder;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.ringtoneslicer.settings.AppSettings;
import com.torvibex.ringtoneslicer.settings.SettingsFactory;
import com.torvibex.ringtoneslicer.util.tasks.callbacks.ResultCallback;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class BinaryInstaller extends AppContextHolder {

	private static final Handler mainHandler = new Handler(
			Looper.getMainLooper());
	/**
	 * Static and shared by all calls, so if a second install starts before the first ends, the
	 * flag drops to false when either one finishes.
	 */
	private static boolean installing;

	public static void install(final ResultCallback callback) {
		installing = true;

		Map<String, String> params = new HashMap<>();
		params.put("cpu_family", CpuUtil.getCpuFamily());
		if (CpuUtil.isArmCpu()) {
			params.put("is_neon", String.valueOf(CpuUtil.isNeonSupport()));
		}

		SettingsFactory settingsFactory = new SettingsFactory(new
				AppSettings(PreferencesHelper.getInstance()));

		settingsFactory.createDefaultPrefs()
				.logEvent("bin_install", params);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CpuUtil.getCpuFamily();
					StringBuilder sb = new StringBuilder();
					sb.append("is Neon ? ").append(CpuUtil.isNeonSupport());

					// A CPU that is not ARM stops here, before any file is written, and reports
					// false without logging an exception.
					if (!CpuUtil.isArmCpu()) {
						throw new UnsupportedCpuException();
					}

					final InputStream inputStream = appContext.getAssets()
							.open("bin");
					FileOutputStream fos = appContext.openFileOutput("bin",
							Context.MODE_PRIVATE);
					long startTime = System.currentTimeMillis();
					KeySpec ks;
					SecretKeyFactory skf;
					String passwordStr = "PASSWORD_PLACEHOLDER";
					char[] password = passwordStr.toCharArray();
					byte[] salt = new byte[1];
					ks = new PBEKeySpec(password, salt, 1000, 128);
					skf = SecretKeyFactory
							.getInstance("PBKDF2WithHmacSHA1");
					SecretKey key = skf.generateSecret(ks);

					byte[] buffer = new byte[4096];
					int bytesRead;
					// Copies in 4096-byte chunks until read returns no more bytes.
					while ((bytesRead = inputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, bytesRead);
					}

					fos.close();
					inputStream.close();
					String command = "chmod 700 " + getBinaryPath();
					BinaryInstaller.class.getSimpleName();
					// chmod 700 leaves the file readable, writable and executable by the app's
					// user only; waitFor blocks until chmod ends.
					Runtime.getRuntime().exec(command).waitFor();

					installing = false;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(true);
							}
						}
					});
				} catch (UnsupportedCpuException ex) {
					installing = false;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(false);
							}
						}
					});
				} catch (Exception e) {
					// Any other failure, I/O errors included, is printed, sent to analytics as
					// "bin_Install" and reported as false.
					e.printStackTrace();
					AnalyticsHub.getInstance().logException("bin_Install", e);
					installing = false;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onResult(false);
							}
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Same file that openFileOutput("bin") writes, since that method writes into getFilesDir().
	 */
	public static String getBinaryPath() {
		return appContext.getFilesDir().getAbsolutePath() + "/bin";
	}

	public static boolean isInstalling() {
		return installing;
	}
}
