package com.selsaro.youche.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selsaro.youche.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: the notices kept on the device, in the SQLite database "notice.db".
 */
public class MyNoticeDao {

	private static final String DB_NAME = "notice.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "notice";

	private final NoticeOpenHelper helper;

	public MyNoticeDao(Context context) {
		helper = new NoticeOpenHelper(context);
	}

	/**
	 * Every stored notice, the newest first. Empty when none is stored.
	 */
	public List<NoticeBean> getAll() {
		List<NoticeBean> notices = new ArrayList<NoticeBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "message", "time", "url" }, null, null,
				null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				NoticeBean notice = new NoticeBean();
				notice.setMessage(cursor.getString(0));
				notice.setTime(cursor.getString(1));
				notice.setUrl(cursor.getString(2));
				notices.add(notice);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return notices;
	}

	private static class NoticeOpenHelper extends SQLiteOpenHelper {

		NoticeOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, time TEXT, url TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
