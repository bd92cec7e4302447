/*
 * Defines the web_links table, holding a link's text and its numeric type, plus the SQL
 * GalvotorDatabase runs to create, clear and drop it.
 */
package com.galvotor.core.db;

public class WebLinksTable
{
	public static final String TABLE_NAME = "web_links";

	public static final String COL_ID = "_id";
	public static final String COL_LINK_TYPE_ID = "link_type_id";
	public static final String COL_LINK = "link";
	
	public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
	public static final String Q_COL_LINK_TYPE_ID = TABLE_NAME + "." + COL_LINK_TYPE_ID;
	public static final String Q_COL_LINK = TABLE_NAME + "." + COL_LINK;
	
	/**
	 * The AUTOINCREMENT _id is the value that users_web_links stores in web_link_id. Both other
	 * columns must be set on insert.
	 */
	public static String getCreateSql()
	{
		return "CREATE TABLE " + TABLE_NAME + "(" +
				COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				COL_LINK_TYPE_ID + " INTEGER NOT NULL, " + 
				COL_LINK +"  TEXT NOT NULL);";
	}

	public static String getDeleteSql()
	{
		return "DELETE FROM " + TABLE_NAME;
	}

	public static String getDropSql()
	{
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}
