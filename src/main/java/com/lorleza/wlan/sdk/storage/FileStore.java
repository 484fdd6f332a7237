/*
 * Gives static access to one private SharedPreferences file named wlan_sdk and to plain-named
 * files in the app's internal files directory. The first call of any method creates the singleton,
 * and its constructor fills the static context and preferences fields, so SdkManager.getContext()
 * must return a context by then. Setters write with commit, so the write is done before they
 * return. File helpers throw IOException on failure, except readText, which turns any read failure
 * into an empty string.
 */
package com.lorleza.wlan.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorleza.wlan.sdk.connection.SdkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK's settings (one SharedPreferences file) and its own files in the app's files folder,
 * both under SdkManager's context.
 */
public final class FileStore {
	private static FileStore instance = null;
	private static Context context = null;
	private static SharedPreferences preferences = null;

	private FileStore() {
		// Only the application context is kept, so holding it in a static field does not keep an
		// activity alive.
		context = SdkManager.getContext().getApplicationContext();
		preferences = context.getSharedPreferences("wlan_sdk", Context.MODE_PRIVATE);
	}

	public static FileStore getInstance() {
		if (instance == null) {
			synchronized (FileStore.class) {
				if (instance == null) {
					instance = new FileStore();
				}
			}
		}
		return instance;
	}

	/**
	 * getInstance() is called only for its side effect: the constructor must have run before the
	 * static field is read.
	 */
	private static SharedPreferences preferences() {
		getInstance();
		return preferences;
	}

	public static boolean contains(String key) {
		return preferences().contains(key);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences().getBoolean(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return preferences().getInt(key, defaultValue);
	}

	/** null when nothing is stored under key. */
	public static String getString(String key) {
		return preferences().getString(key, null);
	}

	public static void putBoolean(String key, boolean value) {
		// commit blocks until the write is done; its boolean result is not passed on.
		preferences().edit().putBoolean(key, value).commit();
	}

	public static void putInt(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	public static void putString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	/** Whether the time stored under key (epoch ms) is less than maxAgeMs ago. */
	public static boolean isFresh(String key, long maxAgeMs) {
		// The key must hold a long, because getLong throws ClassCastException for another type. A
		// missing key reads as 0, so the difference is the whole epoch time and the result is
		// false for any realistic maxAgeMs. Example: a value stored 1,000 ms ago with maxAgeMs
		// 5,000 gives 1000 < 5000, which is true.
		return System.currentTimeMillis() - preferences().getLong(key, 0L) < maxAgeMs;
	}

	private static File file(String fileName) {
		getInstance();
		// getFileStreamPath resolves a bare name inside the app's files directory, and a name with
		// a path separator throws IllegalArgumentException.
		return context.getFileStreamPath(fileName);
	}

	public static boolean exists(String fileName) {
		return file(fileName).exists();
	}

	public static boolean delete(String fileName) {
		return file(fileName).delete();
	}

	/** Whether the file was last written more than maxAgeMs ago; false for a missing file. */
	public static boolean isExpired(String fileName, long maxAgeMs) {
		File file = file(fileName);
		// exists() is checked first because lastModified() is 0 for a missing file, which would
		// otherwise count as long expired. Example: a file written 10 minutes ago with maxAgeMs of
		// 5 minutes is expired.
		return file.exists() && System.currentTimeMillis() - file.lastModified() > maxAgeMs;
	}

	public static byte[] readBytes(String fileName) throws IOException {
		try (FileInputStream in = new FileInputStream(file(fileName))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4 KB at a time until read returns -1 at end of file. Try-with-resources closes
			// the stream even when a read throws.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	public static byte[] readFile(String fileName) throws IOException {
		// Same result as readBytes.
		return readBytes(fileName);
	}

	/** The file's text, or "" when it can't be read. */
	public static String readText(String fileName) {
		try {
			return new String(readBytes(fileName), "UTF-8");
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// ends here.
			return "";
		}
	}

	public static void writeFile(String fileName, byte[] data, boolean append) throws IOException {
		// The file is created if it is missing. With append false, an existing file is truncated
		// first.
		try (FileOutputStream out = new FileOutputStream(file(fileName), append)) {
			out.write(data);
		}
	}

	public static void write(String fileName, byte[] data) throws IOException {
		writeFile(fileName, data, false);
	}
}
