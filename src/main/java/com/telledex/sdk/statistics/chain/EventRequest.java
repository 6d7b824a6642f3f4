/*
 * Uploads the stored events. execute reads the device row and copies its fields into the
 * p_appLaunched values. It then wraps each event row with the device fields in a JSON array and
 * posts it through ApiProxy.clicked with this object as the callback. onSuccess deletes the sent
 * events and onError keeps them. Both clear the static isSending flag, notify LOCK and go on to
 * the successor. When a send is already pending, execute reschedules itself on mHandler instead of
 * reading the database.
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
import com.telledex.sdk.statistics.network.config.p_appLaunched;
import com.telledex.sdk.statistics.utils.LogCat;
import com.telledex.sdk.statistics.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends Requester implements ApiTask.OnApiResult {
	
	/**
	 * Static and shared by all EventRequest instances, so a second instance also defers while one
	 * upload is pending.
	 */
	private static boolean isSending = false;
	/**
	 * Autoboxing 0 uses the cached Integer.valueOf(0), so this LOCK and the LOCK fields of the
	 * other requesters are the same monitor object.
	 */
	private final Integer LOCK = 0;
	@SuppressWarnings("unused")
	private long mData;
	
	private DbService dbService;
	private long mLastId; // the last event row sent, emptied up to it on success
	
	public EventRequest(Context context) {
		super(context);
	}

	public EventRequest(Context context, OnFinishListener listener, long data) {
		super(context, listener);
		mData =data;
	}

	@Override
	public void execute() {
		// 正在发送时，稍后重新执行
		if ( isSending) {
			// This is a retry loop. The thread only takes LOCK and posts execute to mHandler
			// without checking isSending, so the check runs again on the handler's thread.
			Thread thread = new Thread(new Runnable() {			
				@Override
				public void run() {
					synchronized(LOCK){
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
				appkey = deviceCursor.getString(deviceCursor.getColumnIndex("appKey"));
				versionCode = deviceCursor.getString(deviceCursor.getColumnIndex("versionCode"));	
				String resolution = deviceCursor.getString(deviceCursor.getColumnIndex("resolution"));
				String osVersion = deviceCursor.getString(deviceCursor.getColumnIndex("osVersion"));
				String memo = deviceCursor.getString(deviceCursor.getColumnIndex("memo"));
				String firstTime = deviceCursor.getString(deviceCursor.getColumnIndex("firstTime"));
				
				// All nine device values are written into p_appLaunched's fields, but only ccode,
				// model, eid, appKey and versionCode go into the event JSON.
				p_appLaunched.ccode.setValue(ccode);
				p_appLaunched.model.setValue(model);
				p_appLaunched.eid.setValue(eid);
				p_appLaunched.appkey.setValue(appkey);
				p_appLaunched.versionCode.setValue(versionCode);
				p_appLaunched.resolution.setValue(resolution);
				p_appLaunched.osVersion.setValue(osVersion);
				p_appLaunched.memo.setValue(memo);
				p_appLaunched.firstTime.setValue(firstTime);
			} 
			deviceCursor.close();
			
			JSONArray eventsJson = new JSONArray();
			// 2 从数据库查询出事件信息
			Cursor cursor = dbService.queryEvent();
			while (cursor.moveToNext()) {
				// Set inside the loop, so a table with no events leaves isSending false while the
				// empty array is still posted.
				isSending = true;
				// Overwritten on each row, so after the loop it holds the _id of the last row that
				// queryEvent returned.
				mLastId = cursor.getLong(cursor.getColumnIndex("_id"));
				
				long sessionID = cursor.getLong(cursor.getColumnIndex("sessionID"));
				String navigation = cursor.getString(cursor.getColumnIndex("navigation"));
				String sourceID = cursor.getString(cursor.getColumnIndex("sourceID"));
				String sourceName = cursor.getString(cursor.getColumnIndex("sourceName"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				
				JSONObject jsonObject = new JSONObject();
				try {
					// 设备信息
					jsonObject.put("ccode", ccode);
					jsonObject.put("model", model);
					jsonObject.put("eid", eid);
					jsonObject.put("appKey", appkey);
					jsonObject.put("versionCode", versionCode);
					// 事件信息
					jsonObject.put("sessionID", sessionID);
					jsonObject.put("navigation", navigation);
					jsonObject.put("sourceID", sourceID);
					jsonObject.put("sourceName", sourceName);
					jsonObject.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				eventsJson.put(jsonObject);
			}		
			// The cursor and database are closed right after the request starts, so the callbacks
			// rely only on dbService and mLastId kept in fields.
			ApiProxy proxy = new ApiProxy();
			// The result comes back asynchronously through this object's callbacks, which call
			// the successor.
			proxy.clicked(mContext, eventsJson.toString(), this);
			cursor.close();
			dbService.closeDb();
		}
		
	}

	@Override
	public synchronized void onSuccess(NetConfig.NetAction action, Object result) {
		isSending = false;
		synchronized (LOCK) { LOCK.notifyAll(); }
		// 发送成功的情况，清空 事件数据库中已发送的信息
		dbService.emptyEvent(mLastId);
		if ( getSuccessor() != null )
			getSuccessor().execute();
	}

	@Override
	public synchronized void onError(NetConfig.NetAction action, int errCode) {
		// On failure the event rows stay in the table, so the next execute resends them along with
		// any new events.
		isSending = false;
		synchronized (LOCK) { LOCK.notifyAll(); }
		if ( getSuccessor() != null )
			getSuccessor().execute();
	}
}
