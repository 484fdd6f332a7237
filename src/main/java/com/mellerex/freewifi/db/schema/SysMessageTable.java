/*
 * Names the columns of the local system message table and builds its CREATE statement from them
 * when the class initializes. Rows keep the local autoincrement key _id apart from the message id
 * column. isRead starts at 0 when an insert leaves it out.
 */
package com.mellerex.freewifi.db.schema;

/**
 * 模块说明：数据库消息表
 */
public final class SysMessageTable {
	
	public static String tableName = "SysMessage";
	
	/**
	 * 主键ID
	 */
	public static String idColumn = "_id";
	
	/**
	 * 用户名
	 */
    public static String usernameColumn = "username";

	
    /**
     * The column named id holds the message's own id, not the local primary key _id.
     */
    public static String messageIdColumn = "id";
    
    public static String titleColumn = "title";
    
    public static String contentColumn = "content";
    
    public static String pushModeColumn = "pushMode";
    
    public static String createTimeColumn = "createTime";
    
    public static String isReadColumn = "isRead";
    
 
    //创建消息表SQL
    public static String createTableSql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS " + tableName)
    		.append("(")
    		.append(idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
    		.append(messageIdColumn + " LONG,")
    		.append(titleColumn + " VARCHAR,")
    		.append(contentColumn + " VARCHAR,")
    		.append(pushModeColumn + " INTEGER,")
    		.append(createTimeColumn + " VARCHAR,")
    		.append(usernameColumn + " VARCHAR,")
    		.append(isReadColumn + " INTEGER DEFAULT 0")
    		.append(")").toString();

}
