/*
 * Column request adding an account to the BaseRequest fields.
 */
package com.mellerex.freewifi.models.requestmodel;

public class ColumnRequest extends BaseRequest {
    public String account = null;
}
