/*
 * Defines the MyMessage.db SQLite database at version 1 with one table, message_table, whose
 * columns SQLMessManagement reads and writes by name. onUpgrade does nothing, so raising the
 * version leaves the existing table unchanged.
 */
package com.quavovik.coachcar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 *  创建数据库表message_table（消息数据库)
 */
public class DbSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "MyMessage.db";//消息数据信息表
	public static final String MESSAGE_TABLE = "message_table";
	public DbSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据库
		db.execSQL("Create table " + MESSAGE_TABLE
				+ "(_id integer primary key autoincrement, uid varchar not null, mgid integer not null, "
				+ " message varchar, " + " datetime integer,"
				+ " type varchar , " + " type_name varchar, " + " icon_url  varchar , "
				+ " value varchar, " + "isSee integer )");  

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
