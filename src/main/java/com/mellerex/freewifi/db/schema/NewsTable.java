/*
 * Names the columns of the local news table and builds the SQLite statement that creates it. Code
 * that uses these fields instead of literal column names follows a rename made here. Because the
 * statement uses CREATE TABLE IF NOT EXISTS, it can run repeatedly. It never alters a table that
 * already exists, though, so a column added here does not reach an existing database. The place
 * column defaults to 0 when an insert leaves it out.
 */
package com.mellerex.freewifi.db.schema;

/**
 * 模块说明：数据库消息表
 */
public final class NewsTable {
	
	/**
	 * Static fields initialize in textual order, so every name field is set before createTableSql
	 * is built. Reassigning a name field later does not change that already built string.
	 */
	public static String tableName = "news";
	
	/**
	 * 主键ID
	 */
	public static String idColumn = "_id";
	
	/**
	 * 消息ID
	 */
    public static String newsIdColumn = "newsID";
    
    /**
     * 显示类型
     */
    public static String showTypeColumn = "showType";

    /**
     * 标题
     */
    public static String titleColumn = "title";
    
    /**
     * 新闻出处
     */
    public static String originColumn = "origin";
    
    /**
     * 文章地址
     */
    public static String showUrlColumn = "showUrl";
    
    /**
     * 摘要
     */
    public static String summaryColumn = "summary";
    
    /**
     * 是否发布
     */
    public static String publishMarkColumn = "publishMark";

    /**
     * 创建时间
     */
    public static String createTimeColumn = "createTime";
    
    /**
     * 修改时间
     */
    public static String updateTimeColumn = "updateTime";
    
    /**
     * 排序号
     */
    public static String orderbyColumn = "orderby";

    /**
     * 是否置顶
     */
    public static String isTopColumn = "isTop";

    /**
     * 发布人
     */
    public static String publisherColumn = "publisher";
    
    /**
     * 发布人名称
     */
    public static String publisherNameColumn = "publisherName";
    
    /**
     * 发布时间
     */
    public static String publishTimeColumn = "publishTime";
    
    /**
     * 置顶时间
     */
    public static String topTimeColumn = "topTime";
    
    /**
     * 位置
     */
    public static String placeColumn = "place";
    
    //创建消息表SQL
    public static String createTableSql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS " + tableName)
    		.append("(")
    		.append(idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
    		.append(newsIdColumn + " LONG,")
    		.append(showTypeColumn + " INTEGER,")
			.append(titleColumn + " VARCHAR,")
			.append(originColumn + " VARCHAR,")
			.append(showUrlColumn + " VARCHAR,")
			.append(summaryColumn + " VARCHAR,")
			.append(publishMarkColumn + " INTEGER,")
			.append(createTimeColumn + " VARCHAR,")
			.append(updateTimeColumn + " VARCHAR,")
			.append(orderbyColumn + " INTEGER,")
			.append(isTopColumn + " INTEGER,")
			.append(publisherColumn + " VARCHAR,")
			.append(publisherNameColumn + " VARCHAR,")
			.append(publishTimeColumn + " VARCHAR,")
			.append(topTimeColumn + " VARCHAR,")
			.append(placeColumn + " INTEGER DEFAULT 0")
			.append(")").toString();

}
