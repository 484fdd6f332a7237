/*
 * One dictionary entry: type, key, name, comments, five code fields and a sort order defaulting to
 * -1.
 */
package com.mellerex.freewifi.models;

public class Dictionary extends BaseObject {

	public String stype = null;
	public String pkey = null;
	public String pname = null;
	public String comments = null;
	public String codea = null;
	public String codeb = null;
	public String codec = null;
	public String coded = null;
	public String codee = null;
	public int sortby = -1;

}
