/*
 * Logoff reply defaulting to message type 130 and response code 255.
 */
package com.mellerex.freewifi.models.cert3A;

import com.mellerex.freewifi.models.BaseObject;

public class LogoffReply extends BaseObject {

  public int messageType = 130;

  public int responseCode = 255;

}
