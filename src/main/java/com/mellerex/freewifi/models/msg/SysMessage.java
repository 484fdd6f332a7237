/*
 * System message record: two ids (_id and id, both -1 when unset), title, content, push mode,
 * creation time, owning username, read flag and selection flag.
 */
package com.mellerex.freewifi.models.msg;

import com.mellerex.freewifi.models.BaseObject;

public class SysMessage extends BaseObject {
    public long _id = -1;
    public long id = -1;
    public String title = null;
    public String content = null;
    public int pushMode = -1;
    public String createTime = null;
    public String username = "";
    public int isRead = 0;
    public boolean isSel = false;
}
