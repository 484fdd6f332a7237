/*
 * Helpers for the screen tests. startBackend sets the app's key before Backend starts, clears its
 * data and sets its version. waitFor polls a condition while idling the main looper and asserts it
 * at the end.
 */
package com.mellerex.freewifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellerex.freewifi.config.AppConfig;

import java.util.function.BooleanSupplier;

import standin.Backend;

/** For the tests that run a screen against the backend stand-in. */
public final class ScreenRuns {

	private ScreenRuns() {
	}

	/** The backend stand-in, started once and seeded afresh; its version is the app's, so no update offer. */
	public static void startBackend() {
		// The key is copied before start, so Backend reads and writes the app's encrypted bodies
		// from its first request.
		Backend.secretKey1 = AppConfig.secretKey1;
		Backend.start();
		Backend.reset();
		Backend.versionCode = 1;
	}

	/** Lets the main looper run while the stand-ins answer, until done (at most 10 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 polls of 25 ms come to 10 s. The condition is asserted once more after the loop, so
		// a timeout fails the test.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
