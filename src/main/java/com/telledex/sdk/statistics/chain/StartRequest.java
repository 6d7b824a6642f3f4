/*
 * Uploads the stored app launch records. execute reads the device row and every launch row, builds
 * one JSON object per launch from the device and session fields, and posts the array through
 * ApiProxy.start with this object as the callback. onSuccess removes the sent launch rows and
 * onError keeps them. Both clear isSending, notify LOCK and run the successor. A call made during
 * a pending send starts a thread that waits on LOCK until the send ends and then posts execute to
 * mHandler.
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
import com.telledex.sdk.statistics.utils.EasySharePreference;
import com.telledex.sdk.statistics.utils.LogCat;
import com.telledex.sdk.statistics.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 启动信息请求器
public class StartRequest extends Requester implements ApiTask.OnApiResult {
	
	/**
	 * Static and autoboxed from 0, so every StartRequest and the LOCK fields of the other
	 * requesters share one monitor. A notifyAll from any of them wakes all waiters, and each
	 * waiter then checks its own isSending again.
	 */
	protected static final Integer LOCK = 0;
	
	/**
	 * Unlike in the other requesters, this flag belongs to the instance, so only a second execute
	 * on the same StartRequest waits.
	 */
	private boolean isSending;
	@SuppressWarnings("unused")
	private long mData;
	
	private DbService dbService;
	private long mLastId; // the last launch row sent, emptied up to it on success
	
	public StartRequest(Context context) {
		super(context);
	}
	
	public StartRequest(Context context, OnFinishListener listener, long data) {
		super(context, listener);
		mData = data;
	}

	@Override
	public void execute() {
		// 正在发送时，等待发送结束后重新执行
		if ( isSending) {
			Thread thread = new Thread(new Runnable() {			
				@Override
				public void run() {
					// Blocks until a callback has cleared isSending and called notifyAll; a
					// callback that came first is not waited for.
					synchronized(LOCK){
						try {
							while (isSending) LOCK.wait();
							mHandler.post(new Runnable() {						
								@Override
								public void run() {
									execute();	
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} else {
			EasySharePreference.getInstance(mContext);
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
			boolean firstTime = false;
			
			String memo = null;
			String resolution = null;
			String osVersion =null;
			
			if ( deviceCursor.moveToFirst()) {
				ccode = deviceCursor.getString(deviceCursor.getColumnIndex("ccode"));
				model = deviceCursor.getString(deviceCursor.getColumnIndex("model"));
				eid = deviceCursor.getString(deviceCursor.getColumnIndex("eid"));
				appkey = deviceCursor.getString(deviceCursor.getColumnIndex("appKey"));
				versionCode = deviceCursor.getString(deviceCursor.getColumnIndex("versionCode"));
				resolution = deviceCursor.getString(deviceCursor.getColumnIndex("resolution"));
				osVersion = deviceCursor.getString(deviceCursor.getColumnIndex("osVersion"));
				memo = deviceCursor.getString(deviceCursor.getColumnIndex("memo"));
				// Boolean.parseBoolean gives true only for the text "true" in any letter case.
				// Null or any other stored value, such as "1", becomes false.
				firstTime = Boolean.parseBoolean(deviceCursor.getString(deviceCursor.getColumnIndex("firstTime")));
			} 
			deviceCursor.close();
			JSONArray startJson = new JSONArray();
			// 2 从数据库查询出启动信息
			Cursor cursor = dbService.queryLaunch();
			while (cursor.moveToNext()) {
				// Set only when at least one launch row exists. With no rows, the empty array is
				// still sent and isSending stays false.
				isSending = true;
				// Overwritten on each row, so it ends as the _id of the last row that queryLaunch
				// returned.
				mLastId = cursor.getLong(cursor.getColumnIndex("_id"));

				long sessionID = cursor.getLong(cursor.getColumnIndex("sessionID"));
				long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
				long lastTimeSessionID = cursor.getLong(cursor.getColumnIndex("lastTimeSessionID"));
				long lastStartTime = cursor.getLong(cursor.getColumnIndex("lastStartTime"));
				long lastEndTime = cursor.getLong(cursor.getColumnIndex("lastEndTime"));
				
				JSONObject jsonObject = new JSONObject();
				try {
					// 设备信息					
					jsonObject.put("ccode", ccode);
					jsonObject.put("model", model);
					jsonObject.put("eid", eid);
					jsonObject.put("firstTime", firstTime);
					jsonObject.put("appKey", appkey);
					jsonObject.put("memo", memo);
					jsonObject.put("resolution", resolution);
					jsonObject.put("osVersion", osVersion);
					jsonObject.put("versionCode", versionCode);
					// 应用启动信息
					jsonObject.put("sessionID", sessionID);
					jsonObject.put("startTime", startTime);
					jsonObject.put("lastTimeSessionID", lastTimeSessionID);
					jsonObject.put("lastStartTime", lastStartTime);
					jsonObject.put("lastEndTime", lastEndTime);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startJson.put(jsonObject);
				// Logs the whole array built so far after each row, so with three rows the third
				// log line holds all three objects.
				LogCat.d(getClass(), "execute()", startJson.toString());
			}		
			ApiProxy proxy = new ApiProxy();
			// The send is asynchronous. The cursor and database are closed right after it starts,
			// and the successor runs only from the callbacks.
			proxy.start(mContext, startJson.toString(), this);
			cursor.close();
			dbService.closeDb();
		}
	}

	@Override
	public synchronized void onSuccess(NetConfig.NetAction action, Object result) {
		isSending = false;
		synchronized (LOCK) { LOCK.notifyAll(); }
		// 发送成功的情况，清空 启动数据库中已发送的信息
		dbService.emptyLaunch(mLastId);
		if ( getSuccessor() != null )
			getSuccessor().execute();
	}

	@Override
	public synchronized void onError(NetConfig.NetAction action, int errCode) {
		// Launch rows are kept on failure, so the next execute resends them, and the chain still
		// continues to the successor.
		isSending = false;
		synchronized (LOCK) { LOCK.notifyAll(); }
		if ( getSuccessor() != null )
			getSuccessor().execute();
	}
}
