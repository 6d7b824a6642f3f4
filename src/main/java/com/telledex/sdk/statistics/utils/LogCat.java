/*
 * Thin wrappers over android.util.Log: the String-tag d passes straight through, while the Class
 * overloads tag with the class's simple name, prefix the message with the method name, and log at
 * debug, error or info level.
 */
package com.telledex.sdk.statistics.utils;

/**
 * 日志管理类: logs under the caller's class name, through android.util.Log as Log does.
 */
public class LogCat {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void d(Class<?> cls, String method, String message) {
        android.util.Log.d(cls.getSimpleName(), method + ": " + message);
    }

    public static void e(Class<?> cls, String method, String message) {
        android.util.Log.e(cls.getSimpleName(), method + ": " + message);
    }

    public static void e(Class<?> cls, String method, Throwable tr) {
        android.util.Log.e(cls.getSimpleName(), method, tr);
    }

    public static void out(Class<?> cls, String method, String message) {
        android.util.Log.i(cls.getSimpleName(), method + ": " + message);
    }
}
