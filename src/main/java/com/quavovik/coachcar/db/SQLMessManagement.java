/*
 * Stores messages in message_table and reads them back for the user id saved as "cid" in the
 * QUAVOVIK_AXC preferences when this manager was built. Each method opens a writable database
 * through DbSQLiteOpenHelper and keeps it in the shared sqlDb field, so calls on one instance all
 * use that field. Rows belong to a user through the uid column. isSee 0 marks a message unread;
 * updateData and updateOneDate set it to 1, and getMessageCount and queryLastMsg count or return
 * only rows still at 0.
 */
package com.quavovik.coachcar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavovik.coachcar.domain.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

/** 
 * 消息数据库的数据库管理类
 */
public class SQLMessManagement {
	public DbSQLiteOpenHelper dbcreate;
	public SQLiteDatabase sqlDb;
	/**
	 * cid is read once in the constructor, so a later change to the stored value is seen only by a
	 * new manager; if it is absent, String.valueOf(cid) passes the text "null" to the uid queries.
	 */
	private String cid;
	// 创建构造函数，实例化数据库创建类
	public SQLMessManagement(Context mcontext) {
		dbcreate = new DbSQLiteOpenHelper(mcontext);
		SharedPreferences sp = mcontext.getSharedPreferences("QUAVOVIK_AXC",
				Context.MODE_PRIVATE);
		cid = sp.getString("cid", null);
	}

	// 插入数据
	public long insertData(List<MessageListInfo>list) {
		sqlDb = dbcreate.getWritableDatabase();
		// One ContentValues is reused for every item; each item sets all nine keys again, so every
		// row gets only its own values.
		ContentValues values = new ContentValues();
		long row=0;
		if (list!=null) {			
		for (int i = 0; i < list.size(); i++) {
			values.put("uid",list.get(i).getCid());
			values.put("mgid", list.get(i).getMgid());
			values.put("message", list.get(i).getMessage());
			values.put("datetime", list.get(i).getDatetime());
			values.put("type", list.get(i).getType());
			values.put("type_name", list.get(i).getTypeName());
			values.put("icon_url", list.get(i).getType_img());
			values.put("value", list.get(i).getValue());
			values.put("isSee", list.get(i).isSee());
			// row keeps only the result of the last insert (its new row id, or -1 on failure); for
			// a null or empty list it stays 0.
			row = sqlDb.insert(DbSQLiteOpenHelper.MESSAGE_TABLE, null, values);
		}
		}
		// Every method opens the database itself, so no method relies on an open handle from
		// another call.
		sqlDb.close();
		return row;
	}

	
  // 查询 ————查询所有的数据
	public List<MessageListInfo> queryData() {
		List<MessageListInfo> mlist = new ArrayList<MessageListInfo>();
		sqlDb =  dbcreate.getWritableDatabase();
		// Only rows whose uid equals cid, newest datetime first.
		String sql = "select * from message_table where uid=? order by  datetime DESC ";
		// 创建游标是，要将SQL语句作为参数，执行SQL返回结果集的游标
		Cursor cursor = sqlDb.rawQuery(sql, new String[] { String.valueOf(cid) });
		// 查询消息的详细信息
		while (cursor.moveToNext()) {
			MessageListInfo mudel =new MessageListInfo();
			mudel.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			mudel.setCid(cursor.getString(cursor.getColumnIndex("uid")));
			mudel.setMgid(cursor.getInt(cursor.getColumnIndex("mgid")));
			mudel.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			mudel.setDatetime(cursor.getInt(cursor.getColumnIndex("datetime")));
			mudel.setType(cursor.getString(cursor.getColumnIndex("type")));
			mudel.setTypeName(cursor.getString(cursor.getColumnIndex("type_name")));
			mudel.setType_img (cursor.getString(cursor.getColumnIndex("icon_url")));
			mudel.setValue(cursor.getString(cursor.getColumnIndex("value")));
			mudel.setSee(cursor.getInt(cursor.getColumnIndex("isSee")));
			mlist.add(mudel);
		}
		cursor.close();
		
		sqlDb.close();
		return mlist;
	}
	
	// 查询 ————查询当前用户的所有数据
	public List<MessageListInfo> queryFristData() {
		List<MessageListInfo> mlist = new ArrayList<MessageListInfo>();
		sqlDb =  dbcreate.getWritableDatabase();
		// The _id after the table name acts as a table alias, so this selects every row, highest
		// _id first; the per-user filter is done in Java below.
		String sql = "select * from " + DbSQLiteOpenHelper.MESSAGE_TABLE
				+ "  _id order by _id desc";
		// 创建游标是，要将SQL语句作为参数，执行SQL返回结果集的游标
		Cursor cursor = sqlDb.rawQuery(sql, null);
		Log.e("TAG",cursor.toString());
		// 查询消息的详细信息
		while (cursor.moveToNext()) {
			String uid  = cursor.getString(cursor.getColumnIndex("uid"));
			// uid is declared not null in the schema, so equals is called on a real string; rows
			// of other users are skipped.
			if (uid.equals(cid)) {
				MessageListInfo mudel =new MessageListInfo();
				mudel.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				mudel.setCid(cursor.getString(cursor.getColumnIndex("uid")));
				mudel.setMgid(cursor.getInt(cursor.getColumnIndex("mgid")));
				mudel.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				mudel.setDatetime(cursor.getInt(cursor.getColumnIndex("datetime")));
				mudel.setType(cursor.getString(cursor.getColumnIndex("type")));
				mudel.setTypeName(cursor.getString(cursor.getColumnIndex("type_name")));
				mudel.setType_img(cursor.getString(cursor.getColumnIndex("icon_url")));
				mudel.setValue(cursor.getString(cursor.getColumnIndex("value")));
				mudel.setSee(cursor.getInt(cursor.getColumnIndex("isSee")));
				mlist.add(mudel);
			}
		}
		cursor.close();
		
		return mlist;
	}

	
	// 获取最新一条消息的信息
	public String queryLastMsg() {
		String msg=null;
		sqlDb =  dbcreate.getWritableDatabase();
		// limit 0,1 skips no rows and takes one: the newest unread message for cid, or msg stays
		// null when there is none.
		String sql = "select * from message_table where uid =? and  isSee=0 order by datetime desc limit 0,1";
		// 创建游标是，要将SQL语句作为参数，执行SQL返回结果集的游标
		Cursor cursor = sqlDb.rawQuery(sql, new String[] { String.valueOf(cid) });
		if (cursor.moveToNext()) {
			 msg  = cursor.getString(cursor.getColumnIndex("message"));
			 Log.e("数据处理类", "msg:"+msg);
		}
		cursor.close();
		sqlDb.close();
		return msg;
	}

	// 删除一条信息根据_id
	public int DeleteData( int _id) {
		sqlDb = dbcreate.getWritableDatabase();
		int row = sqlDb.delete(DbSQLiteOpenHelper.MESSAGE_TABLE, "_id=?",
				new String[] { String.valueOf(_id) });
		sqlDb.close();
		return row;
	}

	// 删除一条信息根据uid 删除所有的
	public int DeleteAll(List<String>list) {
		int row=0;
		sqlDb = dbcreate.getWritableDatabase();
		if (list!=null && list.size()!=0) {
			for (int i = 0; i < list.size(); i++) {
				String uid =list.get(i);
				// row is overwritten for each uid, so the result is the count for the last uid
				// only; for example, deleting 3 rows for a and then 2 for b returns 2.
				row = sqlDb.delete(DbSQLiteOpenHelper.MESSAGE_TABLE, "uid=?",
						new String[] { uid });
			}	
		}
		sqlDb.close();
		return row;
	}

	// 修改数据
	public int updateData(List<MessageListInfo>list) {
		int row =0 ;
		sqlDb = dbcreate.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (list!=null && list.size()!=0 ) {
			for (int i = 0; i < list.size(); i++) {
				// Only items whose cid matches the stored one are written; this needs a saved cid,
				// because equals is called on it.
				if (cid.equals(list.get(i).getCid())) {
					values.put("uid",list.get(i).getCid());
					values.put("mgid", list.get(i).getMgid());
					values.put("message", list.get(i).getMessage());
					values.put("datetime", list.get(i).getDatetime());
					values.put("type", list.get(i).getType());
					values.put("type_name", list.get(i).getTypeName());
					values.put("icon_url", list.get(i).getType_img());
					values.put("value", list.get(i).getValue());
					// isSee is set to 1 whatever the item holds, so an update also marks the
					// message read; the row is matched by the item's _id.
					values.put("isSee", 1);
					// As in insertData, row reports only the last update's affected-row count.
					row = sqlDb.update(DbSQLiteOpenHelper.MESSAGE_TABLE, values,
							"_id=?", new String[] { String.valueOf(list.get(i).get_id()) });
				}
			}
		}		
		sqlDb.close();
		return row;
	}
	
	// 获取未读消息数量
		public long getMessageCount() {
			long num=0;
			sqlDb =  dbcreate.getWritableDatabase();
			String sql = "select COUNT(*) from message_table where uid=? and  isSee=0";
			// 创建游标是，要将SQL语句作为参数，执行SQL返回结果集的游标
			Cursor cursor = sqlDb.rawQuery(sql, new String[] { String.valueOf(cid) });
			// COUNT(*) always yields exactly one row, so moveToFirst needs no check before
			// getLong(0).
			cursor.moveToFirst();
			num = cursor.getLong(0);
			cursor.close();
			sqlDb.close();
			return num;
		}	
		
		// 改变数据的isSee状态
		public void updateOneDate(int mgid) {
			sqlDb =  dbcreate.getWritableDatabase();
			// mgid is not unique in the schema, so every row of cid with this mgid is marked read.
			String sql = " update  message_table set isSee=1 where uid=? and  mgid=?  ";
			sqlDb.execSQL(sql, new Object[] { String.valueOf(cid), mgid });
			sqlDb.close();
		}
}
