package com.pgyersdk.crash;

import android.content.Context;

/**
 * Stand-in for Pgyer's crash-report service (an outside reporting service, not rebuilt here):
 * register only notes that the app asked for it. Crashes are logged by the app's own CrashHandler.
 */
public final class PgyCrashManager {
	private static boolean registered = false;

	public static void register(Context context) {
		registered = true;
	}
}
