/*
 * Column advert slot: a location index plus display and click URLs.
 */
package com.mellerex.freewifi.models.advert;

public class ColumnModel {
    public int location = 0;
    public String adShowUrl = null;
    public String clickUrl = null;
}
