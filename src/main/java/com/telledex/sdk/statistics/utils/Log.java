/*
 * Sends info and error messages to the Android log, all under the single tag TAG, so SDK output
 * can be filtered together.
 */
package com.telledex.sdk.statistics.utils;

/**
 * 日志管理类
 * 
 */
public class Log {

    private static final String TAG = "TVOS-SDK-STATISTICS";

    public static void i(String info) {
        android.util.Log.i(TAG, info);
    }

    public static void e(String message, Throwable tr) {
        android.util.Log.e(TAG, message, tr);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
