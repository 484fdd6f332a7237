/*
 * Carries one session snapshot as public mutable fields: connect and auth flags, portal address,
 * state, login time, timing, byte counts, account data and a result with error code.
 */
package com.lorleza.wlan.sdk.api;

import android.text.format.Time;

public final class SessionInfo {
	//会话信息
	public boolean connected = false;
	public String message = null;
	public String portalUrl= null;
	public ConnectState state = null;
	public boolean needsAuth = false;
	public Time loginTime = null;
	public long durationMs = 0;
	public long expiryMs = 0;
	public long usedBytes = 0;
	public long limitBytes = 0;
	public String account = null;
	public String accountToken = null;
	/**
	 * The constructor shown assigns every field, so these initial values are replaced; passing
	 * null for result leaves it null, not Success.
	 */
	public ResultCode result = ResultCode.Success;
	public int errorCode = 0;
	public boolean valid = false;
	
	/**
	 * Argument order differs from field order, and neighbours share types (durationMs and
	 * expiryMs, usedBytes and limitBytes), so a swapped pair still compiles.
	 */
	public SessionInfo(boolean connected, String message, String portalUrl,
			ConnectState state, boolean needsAuth, Time loginTime,
			long durationMs, long expiryMs, ResultCode result, String account,
			int errorCode, boolean valid, long usedBytes, long limitBytes,
			String accountToken) {
		super();
		this.connected = connected;
		this.message = message;
		this.portalUrl = portalUrl;
		this.state = state;
		this.needsAuth = needsAuth;
		this.loginTime = loginTime;
		this.durationMs = durationMs;
		this.expiryMs = expiryMs;
		this.result = result;
		this.account = account;
		this.errorCode = errorCode;
		this.valid = valid;
		this.usedBytes = usedBytes;
		this.limitBytes = limitBytes;
		this.accountToken = accountToken;
	};
	
}
