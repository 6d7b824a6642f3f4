/*
 * Uploads the stored crash reports. execute reads the device row and every crash row from
 * DbService, wraps each crash with the device fields in one JSON array, and hands it to
 * ApiProxy.crashReport with this object as the callback. The result arrives later in onSuccess or
 * onError. Both clear the static isSending flag, notify LOCK and run the successor, and only
 * onSuccess deletes the sent rows. A call made while isSending is set does not touch the database
 * and is retried through mHandler.
 */
package com.telledex.sdk.statistics.chain;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.telledex.sdk.statistics.database.DbService;
import com.telledex.sdk.statistics.network.ApiProxy;
import com.telledex.sdk.statistics.network.ApiTask;
import com.telledex.sdk.statistics.network.config.NetConfig;
import com.telledex.sdk.statistics.utils.LogCat;
import com.telledex.sdk.statistics.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**crash 请求器*/
public class CrashRequest extends Requester implements ApiTask.OnApiResult {

	/**
	 * Static, so every CrashRequest instance shares it. It is set only after a crash row has been
	 * read, so an empty crash table never marks a send as in progress.
	 */
	private static boolean isSending = false;
	private final Integer LOCK = 0;
	private DbService dbService;
	private long mLastId; // the last crash row sent, emptied up to it on success
	
	public CrashRequest(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		// 正在发送时，稍后重新执行
		if(isSending) {
			// The thread does not wait. It takes LOCK, posts execute back to mHandler and ends, so
			// while isSending stays true each pass starts another thread and another repost.
			Thread thread = new Thread(new Runnable() {			
				@Override
				public void run() {
					synchronized (LOCK) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								execute();
							}
						});
					}
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} else {
			String appkey;
			try {
				appkey = Utils.getAppkey(mContext);
			} catch (PackageManager.NameNotFoundException e) {
				isSending = false;
				LogCat.e(StartRequest.class, "excute()", "The appkey not found");
				return;
			}
			if ( TextUtils.isEmpty(appkey)) {
				isSending = false;
				return;
			}
			dbService = DbService.getInstance(mContext);
			
			// 1 从数据库查询出设备信息
			Cursor deviceCursor = dbService.queryDevice();
			String ccode = null;
			String model = null;
			String eid = null;
			String versionCode = null;
			
			if ( deviceCursor.moveToFirst()) {
				ccode = deviceCursor.getString(deviceCursor.getColumnIndex("ccode"));
				model = deviceCursor.getString(deviceCursor.getColumnIndex("model"));
				eid = deviceCursor.getString(deviceCursor.getColumnIndex("eid"));
				// When a device row exists, its stored appKey replaces the value from
				// Utils.getAppkey, and that stored value goes into every record.
				appkey = deviceCursor.getString(deviceCursor.getColumnIndex("appKey"));
				versionCode = deviceCursor.getString(deviceCursor.getColumnIndex("versionCode"));			
			} 
			deviceCursor.close();
			
			JSONArray crashsJson = new JSONArray();
			// 2 从数据库查询出崩溃信息
			Cursor cursor = dbService.queryCrash();
			while (cursor.moveToNext()) {
				isSending = true;
				// Overwritten on each row, so after the loop it holds the _id of the last row that
				// queryCrash returned.
				mLastId = cursor.getLong(cursor.getColumnIndex("_id"));
				
				String crash = cursor.getString(cursor.getColumnIndex("crash"));
				
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("ccode", ccode);
					jsonObject.put("model", model);
					jsonObject.put("eid", eid);
					jsonObject.put("appKey", appkey);
					jsonObject.put("versionCode", versionCode);
					jsonObject.put("crash", crash);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				crashsJson.put(jsonObject);
			}		
			// The request is sent even when no crash row was found, and the body is then the empty
			// array "[]".
			ApiProxy proxy = new ApiProxy();
			// The request is only started here; onSuccess or onError arrives later and calls the
			// successor.
			proxy.crashReport(mContext, crashsJson.toString(), this);
			
			cursor.close();
			dbService.closeDb();
		}
	}

	@Override
	public synchronized void onSuccess(NetConfig.NetAction action , Object result) {
		isSending = false;
		synchronized (LOCK) { LOCK.notifyAll(); }
		// 发送成功的情况，清空 崩溃数据库中已发送的信息
		dbService.emptyCrash(mLastId);
		if ( getSuccessor() != null )
			getSuccessor().execute();
	}

	@Override
	public synchronized void onError(NetConfig.NetAction action, int errCode) {
		// On failure the crash rows are not deleted, so the next execute sends them again together
		// with any newer ones.
		isSending = false;
		synchronized (LOCK) { LOCK.notifyAll(); }
		if ( getSuccessor() != null )
			getSuccessor().execute();
	}
}
