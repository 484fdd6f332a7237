/*
 * Logs in through LoginActivity's own views. It enters the phone number and taps the verification
 * button, then waits until Backend has recorded a code for that number and the button is disabled.
 * It types that code as the password, taps login and waits for the screen to finish. The LoginInfo
 * the app saved is then read back. Backend must be started first, as ScreenRuns.startBackend does.
 */
package com.mellerex.freewifi.activitys;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.ScreenRuns;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.views.EditTextDelView;
import com.mellerex.freewifi.views.PWDTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** For the account screens' tests: a login as a user does it. */
public final class Accounts {

	private Accounts() {
	}

	/** Asks LoginActivity for an SMS code, logs in with it and returns the login the app keeps. */
	public static LoginInfo logIn(final String phone) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditTextDelView) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.bt_verification).performClick();
		// Both conditions must hold: the code exists only once the request arrived, and the
		// disabled button shows the screen handled the reply.
		ScreenRuns.waitFor(() -> Backend.smsCodes.containsKey(phone) && !login.verifyButton.isEnabled());
		((PWDTextView) login.findViewById(R.id.et_pwd)).getEditText().setText(Backend.smsCodes.get(phone));
		login.findViewById(R.id.btn_login).performClick();
		ScreenRuns.waitFor(() -> login.isFinishing());
		return CommonUtils.loadLoginInfo(RuntimeEnvironment.getApplication());
	}
}
