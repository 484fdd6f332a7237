/*
 * Authentication request adding partner, spec id, account, account type, third-party id, and
 * client and WLAN user IPs to the BaseRequest fields.
 */
package com.mellerex.freewifi.models.authentication;

import com.mellerex.freewifi.models.requestmodel.BaseRequest;

 public class AuthenticationReq extends BaseRequest {

  public String partner = null;
  
  public String specId = "-1";
  
  public String account = null;
  
  public String accountType = "0";
  
  public String thirdpartyId = "";
  
  public String clientIp = null;
  
  public String wlanUserIp = null;
}
