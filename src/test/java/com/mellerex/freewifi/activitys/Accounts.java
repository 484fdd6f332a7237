package com.mellerex.freewifi.activitys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.views.EditTextDelView;
import com.mellerex.freewifi.views.PWDTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.Backend;

/** For the account screens' tests: the backend stand-in, waiting on the looper, and a login as a user does it. */
public final class Accounts {

	private Accounts() {
	}

	public static void startBackend() {
		Backend.secretKey1 = AppConfig.secretKey1;
		Backend.start();
		Backend.reset();
		Backend.versionCode = 1;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 200);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Asks LoginActivity for an SMS code, logs in with it and returns the login the app keeps. */
	public static LoginInfo logIn(final String phone) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditTextDelView) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.bt_verification).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Backend.smsCodes.containsKey(phone) && !login.verifyButton.isEnabled();
			}
		});
		((PWDTextView) login.findViewById(R.id.et_pwd)).getEditText().setText(Backend.smsCodes.get(phone));
		login.findViewById(R.id.btn_login).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return CommonUtils.loadLoginInfo(RuntimeEnvironment.getApplication());
	}
}
