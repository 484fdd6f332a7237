/*
 * Redirect message: access procedure and location, message type 100, response code -1 until set,
 * and location name with login and abort-login URLs.
 */
package com.mellerex.freewifi.models.cert3A;

import com.mellerex.freewifi.models.BaseObject;

public class Redirect extends BaseObject {

  public String accessProcedure = "1.0";

  public String accessLocation = null;

  public int messageType = 100;

  public int responseCode = -1;

  public String locationName = null;

  public String loginURL = null;

  public String abortLoginURL = null;

}
