/*
 * Defines the SQLite schema for the statistics data: a device table plus start, event and crash
 * tables. The tables are created on the first open, then dropped and rebuilt on any version
 * change. The nested classes hold the column names shared with DbService. Their values equal the
 * JSON keys that ExceptionHandler writes and ApiProxy reads.
 */
package com.telledex.sdk.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final String NAME = "com_telledex_sdk_statistics.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which wipes every table, so any stored
	 * rows are lost.
	 */
	private static final int VERSION = 3;

	protected static final String TABLE_DEVICE = "device";
	protected static final String TABLE_START = "start";
	protected static final String TABLE_EVENT = "event";
	protected static final String TABLE_CRASH = "crash";

	public DbHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns marked not null make an insert with a null value for them fail, so
		// SQLiteDatabase.insert returns -1 and adds no row. Each _id is an integer primary key and
		// so aliases the SQLite rowid, which gives new rows ascending ids; the empty methods in
		// DbService delete by that id range.
		db.execSQL("create table " + TABLE_DEVICE + "(" + DeviceCulumn.c_id
				+ " integer primary key, " + DeviceCulumn.c_ccode
				+ " integer, " + DeviceCulumn.c_model + " text not null, "
				+ DeviceCulumn.c_eid + " text not null, "
				+ DeviceCulumn.c_appkey + " text not null, "
				+ DeviceCulumn.c_version_code + " integer, "
				+ DeviceCulumn.c_resolution + " text not null, "
				+ DeviceCulumn.c_os_version + " text not null, "
				+ DeviceCulumn.c_memo + " text not null, "
				+ DeviceCulumn.c_first + " Boolean)");
		db.execSQL("create table " + TABLE_START + "(" + StartCulumn.c_id
				+ " integer primary key, " + StartCulumn.c_session_id
				+ " Long, " + StartCulumn.c_start_time + " Long, "
				+ StartCulumn.c_last_start + " Long, "
				+ StartCulumn.c_last_end + " Long, "
				+ StartCulumn.c_last_session + " Long )");

		db.execSQL("create table " + TABLE_EVENT + "(" + ClickCulumn.c_id
				+ " integer primary key, " + ClickCulumn.c_session_id
				+ " Long, " + ClickCulumn.c_source_id + " text not null, "
				+ ClickCulumn.c_source_name + " text not null, "
				+ ClickCulumn.c_navigation + " text not null, "
				+ ClickCulumn.c_data + " text not null)");
		
		db.execSQL("create table " + TABLE_CRASH + "(" + CrashCulumn.c_id
				+ " integer primary key, " + CrashCulumn.c_crash_text
				+ " text not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all four tables whatever oldVersion and newVersion are, then recreates them empty
		// through onCreate.
		db.execSQL("drop table if exists " + TABLE_DEVICE);
		db.execSQL("drop table if exists " + TABLE_START);
		db.execSQL("drop table if exists " + TABLE_EVENT);
		db.execSQL("drop table if exists " + TABLE_CRASH);
		onCreate(db);
	}

	public class DeviceCulumn {

		public static final String c_id = "_id"; // 主键ID
		/**
		 * ExceptionHandler reads these first five columns and sends them under the same names as
		 * JSON keys.
		 */
		public static final String c_ccode = "ccode";
		public static final String c_model = "model";
		public static final String c_eid = "eid";
		public static final String c_appkey = "appKey";
		public static final String c_version_code = "versionCode";
		public static final String c_resolution = "resolution";
		public static final String c_os_version = "osVersion";
		public static final String c_memo = "memo";
		/**
		 * Holds 1 or 0 once updateDevice(boolean) has written it.
		 */
		public static final String c_first = "firstTime";
	}

	public class StartCulumn {

		public static final String c_id = "_id"; // 主键ID
		/**
		 * These names are the keys ApiProxy.onError reads from a failed launch request, such as
		 * sessionID and lastEndTime.
		 */
		public static final String c_session_id = "sessionID"; // 当前的session
		public static final String c_start_time = "startTime";
		public static final String c_last_session = "lastTimeSessionID"; // 上次启动的session
		public static final String c_last_start = "lastStartTime";
		public static final String c_last_end = "lastEndTime";

	}

	public class ClickCulumn {

		public static final String c_id = "_id"; // 主键ID
		/**
		 * ApiProxy.onError reads a failed click request by these same names, such as sessionID,
		 * sourceID and data.
		 */
		public static final String c_session_id = "sessionID"; // 当前的session
		public static final String c_source_id = "sourceID"; // source id
		public static final String c_source_name = "sourceName"; // source
																	// name
		public static final String c_navigation = "navigation"; // navigation
		public static final String c_data = "data";

	}
	
	public class CrashCulumn {

		public static final String c_id = "_id"; // 主键ID
		/**
		 * ApiProxy.onError stores a failed crash report's crash value in this column.
		 */
		public static final String c_crash_text = "crash";	//crash异常文本

	}
}
