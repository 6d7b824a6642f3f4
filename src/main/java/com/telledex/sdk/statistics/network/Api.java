/*
 * Starts network requests on one shared pool. Each method builds a request string with
 * RequestParser, logs it under the ApiTask tag, and runs a new ApiTask for its action with the
 * caller's callback.
 */
package com.telledex.sdk.statistics.network;

import android.content.Context;

import com.telledex.sdk.statistics.network.config.NetConfig;
import com.telledex.sdk.statistics.utils.LogCat;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Api {

	// One pool for every request.
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(10);

	public static void start(Context context, ApiTask.OnApiResult callback) {
		String header = RequestParser.getUrlOrParams(NetConfig.NetAction.appLaunched);
		LogCat.d("ApiTask", header);

		new ApiTask(context, NetConfig.NetAction.appLaunched, header, callback)
				.executeOnExecutor(EXECUTOR);
	}

	public static void clicked(Context context, ApiTask.OnApiResult callback) {
		String header = RequestParser.getUrlOrParams(NetConfig.NetAction.appLaunched);
		LogCat.d("ApiTask", header);

		new ApiTask(context, NetConfig.NetAction.clicked, header, callback)
				.executeOnExecutor(EXECUTOR);
	}

	public static void crashReport(Context context, ApiTask.OnApiResult callback) {
		String header = RequestParser.getUrlOrParams(NetConfig.NetAction.appLaunched);
		LogCat.d("ApiTask", header);

		new ApiTask(context, NetConfig.NetAction.crashReport, header, callback)
				.executeOnExecutor(EXECUTOR);
	}
}
