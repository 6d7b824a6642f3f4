/*
 * Reports an uncaught exception. It turns the stack trace into text and joins it with the fields
 * of the stored device row into a one-element JSON array. It hands that array to
 * ApiProxy.crashReport, then passes the exception on to the handler it wraps. With no callback
 * given, ApiProxy saves the crash text to the local crash table if the request fails.
 */
package com.telledex.sdk.statistics.crash;

import android.content.Context;
import android.database.Cursor;

import com.telledex.sdk.statistics.database.DbHelper;
import com.telledex.sdk.statistics.database.DbService;
import com.telledex.sdk.statistics.network.ApiProxy;
import com.telledex.sdk.statistics.utils.EasySharePreference;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Handler that was installed before this one; the crash is forwarded to it last, after the
	 * report has been started.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	
	private Context mContext;
	
	public ExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, Context context){
		this.mUncaughtExceptionHandler = uncaughtExceptionHandler;
		this.mContext = context;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		// Captures the whole stack trace, causes included, as one string for the crash field.
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		
		EasySharePreference.getInstance(mContext);
		DbService dbinstance = DbService.getInstance(mContext);
		Cursor cursor = dbinstance.queryDevice();
		JSONArray jsonArray = new JSONArray();
		
		
		// Only the first device row is read; with no device row the array stays empty and the text
		// "[]" is still sent.
		if (cursor.moveToFirst()) {
			// 从本地数据库中获取相关信息
			String ccode = cursor.getString(cursor
					.getColumnIndex(DbHelper.DeviceCulumn.c_ccode));
			String model = cursor.getString(cursor
					.getColumnIndex(DbHelper.DeviceCulumn.c_model));
			String eid = cursor.getString(cursor
					.getColumnIndex(DbHelper.DeviceCulumn.c_eid));
			String appkey = cursor.getString(cursor
					.getColumnIndex(DbHelper.DeviceCulumn.c_appkey));
			String versionCode = cursor.getString(cursor
					.getColumnIndex(DbHelper.DeviceCulumn.c_version_code));


			// 获取参数
			JSONObject object = new JSONObject();
			try {

				// These keys are the same strings as the DbHelper device column names.
				object.put("ccode", ccode);
				object.put("model", model);
				object.put("eid", eid);
				object.put("appKey", appkey);
				object.put("versionCode", versionCode);
				object.put("crash", writer.toString());
				
				jsonArray.put(object);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		cursor.close();
		ApiProxy apiProxy = new ApiProxy();
		// A null callback makes the proxy its own listener, so a failed send ends up in
		// insertCrashInfo.
		apiProxy.crashReport(mContext, jsonArray.toString(), null);

		mUncaughtExceptionHandler.uncaughtException(thread, ex);
		
	}

}
