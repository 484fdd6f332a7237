/*
 * Date sent as separate fields plus epoch milliseconds in time.
 */
package com.mellerex.freewifi.models.login;

import com.mellerex.freewifi.models.BaseObject;

import java.util.Calendar;

public class LoginCalendar extends BaseObject {
	public int date = -1;
	public int day = -1;
	public int hours = 0;
	public int minutes = 0;
	public int month = 0;
	public int seconds = 0;
	public long time = 0;
	public int timezoneOffset = 0;
	public int year = 0;

	public Calendar getCalendar() {
		// Uses time alone, in the device's default time zone; the other fields are ignored.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}
}
