/*
 * Activity request adding a query type, 0 by default, to BaseRequest.
 */
package com.mellerex.freewifi.models.requestmodel;

public class ActivityReq extends BaseRequest {
    public int queryType = 0;
}
