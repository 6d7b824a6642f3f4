/*
 * Wraps the statistics database behind one shared instance. Insert, delete and update methods are
 * synchronized on that instance, and each runs a single statement against the helper's database.
 * The query methods are not synchronized and return open cursors that the caller must close. The
 * insert methods store rows, the query methods read them back, and the empty methods remove them
 * by id range.
 */
package com.telledex.sdk.statistics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * 数据库封装层
 */
public class DbService {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static DbService mService;
	DbHelper mHelper;

	// 使用单例模式
	private DbService(Context context) {

		mHelper = new DbHelper(context);
	}

	/**
	 * Only the context from the first call is used; later calls get the same instance and their
	 * argument is ignored.
	 */
	public static synchronized DbService getInstance(Context context) {
		if (mService == null) {
			mService = new DbService(context);
		} 
		return mService;
	}

	/**
	 * Closes the database the helper currently holds; a later get...Database call opens it again.
	 */
	public synchronized void closeDb() {
		if (mHelper.getReadableDatabase().isOpen()) {
			mHelper.getReadableDatabase().close();
		}
	}

	/*
	 * 插入数据
	 */

	public synchronized long insertDeviceInfo(String ccode, String model,
			String eid, String appkey, int versionCode, String resolution,
			String osVersion, String memo, boolean first) {

		// Returns the new row id, or -1 if SQLite rejects the row, for example a null model, eid,
		// appkey, resolution, osVersion or memo against the not-null columns.
		ContentValues values = new ContentValues();
		values.put(DbHelper.DeviceCulumn.c_ccode, ccode);
		values.put(DbHelper.DeviceCulumn.c_model, model);
		values.put(DbHelper.DeviceCulumn.c_eid, eid);
		values.put(DbHelper.DeviceCulumn.c_appkey, appkey);
		values.put(DbHelper.DeviceCulumn.c_version_code, versionCode);
		values.put(DbHelper.DeviceCulumn.c_resolution, resolution);
		values.put(DbHelper.DeviceCulumn.c_os_version, osVersion);
		values.put(DbHelper.DeviceCulumn.c_memo, memo);
		values.put(DbHelper.DeviceCulumn.c_first, first);
		long id = insert(values, DbHelper.TABLE_DEVICE);
		return id;
	}

	public synchronized long insertLaunchInfo(long sessionId, long startTime,
			long lastSessionId, long lastStartTime, long lastEndTime) {

		ContentValues values = new ContentValues();
		values.put(DbHelper.StartCulumn.c_session_id, sessionId);
		values.put(DbHelper.StartCulumn.c_start_time, startTime);
		values.put(DbHelper.StartCulumn.c_last_session, lastSessionId);
		values.put(DbHelper.StartCulumn.c_last_start, lastStartTime);
		values.put(DbHelper.StartCulumn.c_last_end, lastEndTime);
		long id = insert(values, DbHelper.TABLE_START);
		return id;
	}

	public synchronized long insertEventInfo(long sessionId,String navigation, 
			String sourceId, String sourceName, String data) {

		ContentValues values = new ContentValues();
		values.put(DbHelper.ClickCulumn.c_session_id, sessionId);
		values.put(DbHelper.ClickCulumn.c_navigation, navigation);
		values.put(DbHelper.ClickCulumn.c_source_id, sourceId);
		values.put(DbHelper.ClickCulumn.c_source_name, sourceName);
		values.put(DbHelper.ClickCulumn.c_data, data);
		long id = insert(values, DbHelper.TABLE_EVENT);
		return id;
	}

	public synchronized long insertCrashInfo(String crashText) {

		ContentValues values = new ContentValues();
		values.put(DbHelper.CrashCulumn.c_crash_text, crashText);
		long id = insert(values, DbHelper.TABLE_CRASH);
		return id;
	}

	/*
	 * 删除某条数据
	 */

	public synchronized int deleteLaunch(long sessionID) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// sessionID is a long, so it goes into the where clause as a plain number such as
		// sessionID=42, with no quoting needed; returns the number of rows removed.
		int resultCount = db.delete(DbHelper.TABLE_START, DbHelper.StartCulumn.c_session_id + "="
				+ sessionID, null);
		db.close();
		return resultCount;
	}

	/*
	 * 清空Launch信息: the rows up to lastId, the last one sent; rows stored since stay
	 */
	public synchronized int emptyLaunch(long lastId) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Example: with rows _id 1 to 7 and lastId 5, rows 1 to 5 are deleted and 6 and 7 stay;
		// the result is 5.
		int resultCount = db.delete(DbHelper.TABLE_START, DbHelper.StartCulumn.c_id + "<=?",
				new String[] { String.valueOf(lastId) });
		db.close();
		return resultCount;
	}

	public synchronized int deleteEvent(long sessionID) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		int resultCount = db.delete(DbHelper.TABLE_EVENT, DbHelper.ClickCulumn.c_session_id + "="
				+ sessionID, null);
		db.close();
		return resultCount;
	}

	/*
	 * 清空event信息: the rows up to lastId, the last one sent; rows stored since stay
	 */
	public synchronized int emptyEvent(long lastId) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		int resultCount = db.delete(DbHelper.TABLE_EVENT, DbHelper.ClickCulumn.c_id + "<=?",
				new String[] { String.valueOf(lastId) });
		db.close();
		return resultCount;
	}
	
	public synchronized int deleteCrash(String crashText) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// 使用参数绑定, null时不匹配任何记录
		int resultCount = db.delete(DbHelper.TABLE_CRASH, DbHelper.CrashCulumn.c_crash_text
				+ (crashText == null ? " is null" : "=?"),
				crashText == null ? null : new String[] { crashText });
		db.close();
		return resultCount;
	}

	/*
	 * 清空crash信息: the rows up to lastId, the last one sent; rows stored since stay
	 */
	public synchronized int emptyCrash(long lastId) {

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Same id-range rule as emptyLaunch.
		int resultCount = db.delete(DbHelper.TABLE_CRASH, DbHelper.CrashCulumn.c_id + "<=?",
				new String[] { String.valueOf(lastId) });
		
		return resultCount;
	}

	/*
	 * 查询数据并返回Cursor
	 */

	public Cursor queryDevice() {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		// With no columns, filter or order given, every row and column comes back; the caller must
		// close the cursor.
		Cursor cursor = db.query(DbHelper.TABLE_DEVICE, null, null, null, null, null,
				null);
		return cursor;
	}

	public Cursor queryLaunch() {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(DbHelper.TABLE_START, null, null, null, null, null,
				null);
		return cursor;
	}

	public Cursor queryEvent() {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(DbHelper.TABLE_EVENT, null, null, null, null, null,
				null);
		return cursor;
	}
	
	public Cursor queryCrash() {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(DbHelper.TABLE_CRASH, null, null, null, null, null,
				null);
		return cursor;
	}

	public int queryDeviceCount() {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"select count(*) from " + DbHelper.TABLE_DEVICE, null);
		int count = 0;
		if (cursor.moveToFirst()) {
			// SQLite names an unaliased count column count(*), so that name finds it; the cursor
			// is closed on both paths, and 0 is returned if no row comes back.
			count = cursor.getInt(cursor.getColumnIndex("count(*)"));
			cursor.close();
			return count;
		}
		cursor.close();
		return count;
	}

	public Cursor queryLaunchCount() {
		// Returns the raw cursor, whose single row holds the count in column 0; the caller reads
		// and closes it.
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"select count(*) from " + DbHelper.TABLE_START, null);

		return cursor;
	}

	public Cursor queryEventCount() {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"select count(*) from " + DbHelper.TABLE_EVENT, null);

		return cursor;
	}
	
	public Cursor queryCrashCount() {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"select count(*) from " + DbHelper.TABLE_CRASH, null);

		return cursor;
	}

	/*
	 * 更新数据
	 */
	public synchronized void updateDevice(int code) {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		// There is no where clause, so every device row gets the new version code.
		db.execSQL("update " + DbHelper.TABLE_DEVICE + " set "
				+ DbHelper.DeviceCulumn.c_version_code + " = " + code);
		db.close();
	}

	public synchronized void updateDevice(boolean first) {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Writes the flag as 1 or 0 into every device row.
		db.execSQL("update " + DbHelper.TABLE_DEVICE + " set "
				+ DbHelper.DeviceCulumn.c_first + " = " + (first ? 1 : 0));
		db.close();
	}

	public synchronized void updateStartBySession(long sessionId) {

		// Example: with start rows _id 3 and 4, only row 4 gets sessionId; an empty table updates
		// nothing.
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Only the newest start row gets this session id.
		db.execSQL("update " + DbHelper.TABLE_START + " set "
				+ DbHelper.StartCulumn.c_session_id + " = " + sessionId + " where "
				+ DbHelper.StartCulumn.c_id + " = (select max(" + DbHelper.StartCulumn.c_id + ") from "
				+ DbHelper.TABLE_START + ")");
		db.close();
	}

	public synchronized void updateStartByLastSession(long lastSessionId, long sessionId) {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Changes every start row whose session id equals sessionId, so a row must already carry
		// that id, for example through updateStartBySession, before these updates can reach it.
		db.execSQL("update " + DbHelper.TABLE_START + " set "
				+ DbHelper.StartCulumn.c_last_session + " = " + lastSessionId
				+ " where " + DbHelper.StartCulumn.c_session_id + " = " + sessionId);
		db.close();
	}

	public synchronized void updateStartByStart(long startTime, long sessionId) {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Same session-id match as updateStartByLastSession, setting startTime.
		db.execSQL("update " + DbHelper.TABLE_START + " set "
				+ DbHelper.StartCulumn.c_start_time + " = " + startTime + " where "
				+ DbHelper.StartCulumn.c_session_id + " = " + sessionId);
		db.close();
	}

	public synchronized void updateStartByLastStart(long lastStartTime, long sessionId) {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		db.execSQL("update " + DbHelper.TABLE_START + " set "
				+ DbHelper.StartCulumn.c_last_start + " = " + lastStartTime + " where "
				+ DbHelper.StartCulumn.c_session_id + " = " + sessionId);
		db.close();
	}

	public synchronized void updateStartByEnd(long endTime, long sessionId) {

		SQLiteDatabase db = mHelper.getReadableDatabase();
		// Records the end time under the lastEndTime column of the rows for sessionId.
		db.execSQL("update " + DbHelper.TABLE_START + " set "
				+ DbHelper.StartCulumn.c_last_end + " = " + endTime + " where "
				+ DbHelper.StartCulumn.c_session_id + " = " + sessionId);
		db.close();
	}

	/*
	 * 清空设备信息
	 */
	public synchronized void setDeviceEmpty() {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// A null where clause deletes every device row.
		db.delete(DbHelper.TABLE_DEVICE, null, null);
		db.close();
	}

	private long insert(ContentValues values, String table) {

		// The new row id, or -1 on failure, is kept before the database is closed right after the
		// insert.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// 保存完数据后返回的是新增行号
		long id = db.insert(table, null, values);
		db.close();
		return id;
	}
}
