/*
 * Login response in the rcd envelope; token starts null and may remain so.
 */
package com.mellerex.freewifi.models.responsemodels;

/**
 * @Description: 登录响应实体，token可能为空
 */
public class LoginInfoRespApp extends BaseResultApp {

	public String token = null;
}
