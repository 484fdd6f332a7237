/*
 * Checks the application's default uncaught-exception handler. With external storage mounted, it
 * writes the exception and its stack to a per-day log file, kills the process and calls
 * System.exit(1). A SecurityManager that allows everything except exit turns that exit into a
 * SecurityException the test can catch. The finally block puts the previous manager back whether
 * or not the handler exits.
 */
package com.mellerex.freewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void anUncaughtExceptionIsLoggedToTheDaysFileAndEndsTheProcess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SecurityManager previous = System.getSecurityManager();
		// The handler ends the JVM with System.exit(1): turn that into an exception here.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("crash for A24"));
			fail("the handler should end the process");
		} catch (SecurityException exit) {
			assertEquals("exit 1", exit.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// ShadowProcess records the killProcess call instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		File[] logs = new File(Environment.getExternalStorageDirectory(), "freewifi/log").listFiles();
		assertEquals(1, logs.length);
		// Four, two and two digits joined by underscores, then _wifilog.txt: one file per day.
		assertTrue(logs[0].getName().matches("\\d{4}_\\d{2}_\\d{2}_wifilog\\.txt"));
		String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("----error----java.lang.IllegalStateException: crash for A24"));
		// The stack includes this class because the exception was created in this test.
		assertTrue(log, log.contains("at com.mellerex.freewifi.CrashHandlerTest"));
	}
}
