/*
 * Authentication reply: message type 120, response code 100, reply text, result and logoff URLs,
 * and keep-alive.
 */
package com.mellerex.freewifi.models.cert3A;

import com.mellerex.freewifi.models.BaseObject;

 public class AuthenticationReply extends BaseObject {

  public int messageType = 120;

  public int responseCode = 100;

  public String ReplyMessage = null;

  public String loginResultsURL = null;

  public String logoffURL = null;

  public int keepAlive = 0;
  
  /**
   * 获取返回的错误码
   */
  public String getErrorCode() {
	  String errorCode = "-1";
	  // Returns the text before the first colon of ReplyMessage. For example, "12:bad password"
	  // gives "12". A message without a colon is returned whole, and a null or blank one gives
	  // "-1".
	  if (ReplyMessage != null && ReplyMessage.trim().length() > 0) {
		  String[] error = ReplyMessage.split(":");
		  if (error != null && error.length >= 0) {
			  errorCode = error[0];
		  }
	  }
	  return errorCode;
  }


}
