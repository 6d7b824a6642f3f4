/*
 * Sends launch, click and crash data that the caller has already turned into a JSON array string.
 * When no callback is given, the proxy acts as its own listener so that a failed request is
 * written to the local database. Each send method overwrites mContext and mParam, so onError saves
 * the parameters of the latest call on the instance. ExceptionHandler creates a new instance for
 * each report.
 */
package com.telledex.sdk.statistics.network;

import android.content.Context;

import com.telledex.sdk.statistics.database.DbService;
import com.telledex.sdk.statistics.network.config.NetConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiProxy implements ApiTask.OnApiResult {

	/**
	 * The last JSON array string sent; onError parses it again.
	 */
	private String mParam;
	private Context mContext;

	public void start(Context context, String params, ApiTask.OnApiResult callback) {
		mContext = context;
		mParam = params;
		// A caller-supplied callback goes to the task in place of this proxy, so this class saves
		// nothing locally for that request.
		if (callback == null) {
			new ApiTask(context, NetConfig.NetAction.appLaunched, mParam, this).execute();
		} else
			new ApiTask(context, NetConfig.NetAction.appLaunched, mParam, callback)
					.execute();
	}

	public void clicked(Context context, String params, ApiTask.OnApiResult callback) {
		mContext = context;
		mParam = params;
		if (callback == null) {
			new ApiTask(context, NetConfig.NetAction.clicked, mParam, this).execute();
		} else
			new ApiTask(context, NetConfig.NetAction.clicked, mParam, callback)
					.execute();
	}
	
	public void crashReport(Context context, String params, ApiTask.OnApiResult callback) {
		mContext = context;
		mParam = params;
		if (callback == null) {
			new ApiTask(context, NetConfig.NetAction.crashReport, mParam, this).execute();
		} else
			new ApiTask(context, NetConfig.NetAction.crashReport, mParam, callback)
					.execute();
	}

	@Override
	public void onSuccess(NetConfig.NetAction action, Object data) {

	}

	// 请求失败时将参数保存到本地数据库
	@Override
	public void onError(NetConfig.NetAction action, int errCode) {
		DbService mDbService = DbService.getInstance(mContext);
		JSONArray jsonArray;
		try {
			// Only element 0 of the array is stored. A string that is not an array, an empty array
			// or a missing key throws JSONException, which is printed, and nothing is saved.
			jsonArray = new JSONArray(mParam);
			JSONObject object = jsonArray.getJSONObject(0);
			switch (action) {
			case appLaunched:

				// The keys are the DbHelper column names, so the saved row mirrors the object that
				// was sent.
				mDbService.insertLaunchInfo(object.getLong("sessionID"),
						object.getLong("startTime"),
						object.getLong("lastTimeSessionID"),
						object.getLong("lastStartTime"),
						object.getLong("lastEndTime"));
				break;
			case clicked:
				mDbService.insertEventInfo(object.getLong("sessionID"),
						object.getString("navigation"),
						object.getString("sourceID"),
						object.getString("sourceName"),
						object.getString("data"));
				break;
			case crashReport:
				mDbService.insertCrashInfo(object.getString("crash"));
				break;
			default:
				break;
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}
}
