/*
 * Holds the SDK's log tag, preference keys, log messages, action codes with their upload
 * endpoints, and the session timeout.
 */
package com.telledex.sdk.statistics;

public class Constants {

    public static final String TAG = "TVOS-SDK-STATISTICS";

    /**
     * Preference key for the flag that stays true until device registration succeeds.
     */
    public static final String FIRST_TIME = "firstTime";

    public static final String UNKNOWN = "UNKNOWN";

    public static final boolean  DEBUG = true;

    public static final String  VERSION = "2.0" ;

    public static final String APPKEY = "tvos_sdk_appkey";

    public static final String CPID = "tvos_sdk_cpid";

    public static final String DEVICE = "tvos_sdk_devicename";

    public static final String EXCEPTION_KEY_NOT_FOUND = "The appkey not found";

    public static final String EXCEPTION_CPID_NOT_FOUND = "The cpid not found";

    public static final String EXCEPTION_MAC_NOT_FOUND_VIA_LINUX = "The mac not found , try to get android_id";

    public static final String EXCEPTION_MAC_NOT_FOUND_VIA_ANDROID = "The mac not found, try to get it via linux";

    public static final String EXCEPTION_MAC_NOT_FOUND_VIA_ANDROID_ID = "The android_id is error , try to get it via Installtion ID";

    /**
     * Format string that takes an integer type code through %d.
     */
    public static final String EXCEPTION_THE_TYPE_NOT_SUPPORTED = "The type %d does not support";

    public static final String DEFAULT_CPID = "not_define";

    public static final String KEY_VERSION="com.telledex.sdk.statistics.version";

    public static final String KEY_UUID="com.telledex.sdk.statistics.uuid";

    public static final String KEY_LAST_SEND_APPLIST_TIME ="com.telledex.sdk.statistics.last_send_applist_time";

    /**
     * Preference key whose value is a millisecond timestamp stored as a string and read back with
     * Long.valueOf in Agent.
     */
    public static final String DAY_CHECK_TIME = "dayCheckTime";

    public static final String CER_FILE="sdk_pay.cer";

    /**
     * The ACTION codes index API_URLS: 0 selects the device endpoint, 1 applist, 2 appstart and 3
     * appexit, so both must keep the same order.
     */
    public static final int ACTION_DEVICE = 0;

    public static final int ACTION_APPLIST = 1;

    public static final int ACTION_START = 2;

    public static final int ACTION_EXIT = 3;

    private static final String BASE_URL = "http://stats-report.example:9080/sdk/";

    public static final String[] API_URLS = { BASE_URL + "device", BASE_URL + "applist",
            BASE_URL + "appstart", BASE_URL + "appexit" };

    public static final String KEY_SESSION_START = "com.telledex.sdk.statistics.session_start";

    static final String KEY_SESSION_END = "com.telledex.sdk.statistics.session_end";

    /**
     * Twenty seconds in milliseconds; a gap above it between stop and start begins a new session.
     */
    static final long SESSION_TIMEOUT = 20 * 1000L;
}
