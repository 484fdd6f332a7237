/*
 * Carries a single Password object in data under BaseResult's fields.
 */
package com.mellerex.freewifi.models.responsemodels;

import com.mellerex.freewifi.models.login.Password;

/**
 * @Description: 合作商密码
 */
public class PasswordResp extends BaseResult {
	public Password data = null;
}
