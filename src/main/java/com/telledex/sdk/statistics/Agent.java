/*
 * Records app usage sessions, device details, crash and custom events in a local database through
 * DbService and triggers uploads. The static Agent methods forward to one shared IStatisticsable
 * instance. Its onStart runs a fixed sequence: load the app key, restore the last launch row,
 * register the device once, decide whether a new session begins, insert launch info and dispatch a
 * RequesterProxy chain, then run a daily version check. onStop stamps the session end that the
 * next onStart compares against, and the last-session values live in Agent's static fields, which
 * that instance shares.
 */
package com.telledex.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.text.TextUtils;

import com.telledex.sdk.statistics.chain.RequesterProxy;
import com.telledex.sdk.statistics.crash.ExceptionHandler;
import com.telledex.sdk.statistics.database.DbService;
import com.telledex.sdk.statistics.network.ApiProxy;
import com.telledex.sdk.statistics.utils.EasySharePreference;
import com.telledex.sdk.statistics.utils.Log;
import com.telledex.sdk.statistics.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agent {
    /**
     * A single process-wide implementation whose instance fields keep the current session across
     * activity starts and stops, so later onStart calls continue from the previous values.
     */
    private static final IStatisticsable sStatistics = new IStatisticsable() {

        private String mAppkey;
        // Start time of the current foreground period in milliseconds; zero means onStart has not
        // reached initParams, which onStop and onError test.
        private long mStart = 0;
        // The session id is a millisecond timestamp taken when a session begins, or restored from
        // the last launch row.
        private long mSessionId = 0;
        private int mVersion ;
        DbService dbService;
        EasySharePreference esp ;

        @Override
        public void onStart(Context context) {

            // If the app key cannot be read, onStart returns before any state is set, so mStart
            // stays zero and a later onStop writes nothing.
            try {
                initAppkey(context);
            } catch (NameNotFoundException e) {
               Log.e(Constants.EXCEPTION_KEY_NOT_FOUND);
               return;
            }

            // The calls below must keep this order: opeStart needs mStart and mLastEnd from
            // initParams, isNewSession needs the id that opeStart settles, and checkVersion
            // measures from that id.
            initParams(context);

            isFirst(context);

            opeStart(context);

            isNewSession(context);

            checkVersion(context);

        }

        private void checkVersion(Context context) {

            String daytime = esp.getString(Constants.DAY_CHECK_TIME, "0");
            long lastdayTime = Long.valueOf(daytime);
            // Runs at most once per 24 hours (86,400,000 ms), measured from the session id to the
            // saved check time; with no saved time, the default "0" lets any timestamp id pass.
            if (mSessionId - lastdayTime > 1000 * 60 * 60 * 24) {
                try {
                    mVersion = Utils.getVersionCode(context);
                } catch (NameNotFoundException e) {
                }
                DbService service = DbService.getInstance(context);
                Cursor cursor = service.queryDevice();
                // With no device row, oldVersion stays 0, so any nonzero version code triggers
                // updateDevice.
                int oldVersion = 0 ;
                if (cursor.moveToFirst()) {
                 oldVersion = cursor.getInt(cursor.getColumnIndex("versionCode"));
                }
                cursor.close();
                if (mVersion != oldVersion) {
                    service.updateDevice(mVersion);
                }
                esp.save(Constants.DAY_CHECK_TIME, String.valueOf(System.currentTimeMillis()));
            }
        }

        /**
         * 新的统计周期
         */
        private void isNewSession(Context context) {
            // A differing id means opeStart began a new session; after a restart within the
            // timeout, both hold the restored row's id and nothing is inserted.
            if (mSessionId != mLastSession) {
                long insertLaunchInfo = dbService.insertLaunchInfo(mSessionId, mStart, mLastSession, mLastStart, mLastEnd);
                // The last-session fields advance whether or not the insert succeeded, so the same
                // session is not inserted again on a later start.
                mLastSession = mSessionId;
                mLastStart = mStart;
                //数据插入成功之后才去发送请求
                if (insertLaunchInfo > 0) {
                    int crashCount = 0;
                    int eventCount = 0;
                    Cursor eventCountCursor = dbService.queryEventCount();
                    if (eventCountCursor.moveToFirst()) {
                        eventCount = eventCountCursor.getInt(eventCountCursor.getColumnIndex("count(*)"));
                    }
                    eventCountCursor.close();
                    Cursor cursor = dbService.queryCrashCount();
                    if (cursor.moveToFirst()) {
                        crashCount = cursor.getInt(cursor.getColumnIndex("count(*)"));
                    }
                    cursor.close();
                    // Chooses the request chain by pending data: crashes and events give
                    // CHAIN_THREE, only one kind gives CHAIN_TWO with that type, and neither gives
                    // CHAIN_ONE with TYPE_START; for example, 2 crashes and 0 events send
                    // CHAIN_TWO with TYPE_CRASH.
                    if (crashCount > 0 && eventCount > 0) {
                        new RequesterProxy(context, RequesterProxy.CHAIN_THREE, 0, null).execute();
                    }else if(crashCount > 0 && eventCount <= 0){
                        new RequesterProxy(context, RequesterProxy.CHAIN_TWO, RequesterProxy.TYPE_CRASH).execute();
                    }else if (eventCount > 0 && crashCount <= 0) {
                        new RequesterProxy(context, RequesterProxy.CHAIN_TWO, RequesterProxy.TYPE_EVENT).execute();
                    }else{
                        new RequesterProxy(context, RequesterProxy.CHAIN_ONE, RequesterProxy.TYPE_START).execute();
                    }
                }
            }
        }

        private void initParams(Context context) {
            dbService =  DbService.getInstance(context);
            esp = EasySharePreference.getInstance(context);
            // session 已经开始
            mStart = System.currentTimeMillis();
            // The database is read only while some static last-session value is still zero, as on
            // the first start in a process.
            if (mLastEnd == 0 || mLastStart == 0 || mLastSession == 0) {
                Cursor launchInfo = dbService.queryLaunch();
                // moveToLast takes the last row the query returns, and its id also seeds
                // mSessionId so that a quick restart can continue that session.
                if (launchInfo.moveToLast()) {
                    mSessionId = launchInfo.getLong(launchInfo.getColumnIndex("sessionID"));
                    mLastSession = launchInfo.getLong(launchInfo.getColumnIndex("sessionID"));
                    mLastStart = launchInfo.getLong(launchInfo.getColumnIndex("startTime"));
                    mLastEnd = launchInfo.getLong(launchInfo.getColumnIndex("lastEndTime"));
                }
                launchInfo.close();
            }
        }

        private void isFirst(Context context) {
            // 首先判断是不是第一次
            boolean isFrist = esp.getBoolean(Constants.FIRST_TIME, true);
            // Registration runs while the first-time flag is still true and the device table does
            // not hold exactly one row; the table is cleared first so that a single fresh row
            // results.
            if (isFrist && dbService.queryDeviceCount() != 1) {
                dbService.setDeviceEmpty();
                // Each lookup that fails leaves its value null or 0, and registration still goes
                // ahead.
                try {
                    mVersion = Utils.getVersionCode(context);
                } catch (NameNotFoundException e) {
                }
                String ccode = null ;
                try {
                    ccode = Utils.getCpid(context);
                } catch (NameNotFoundException e) {
                }

                String model = null ;
                try {
                    model = Utils.getDeviceName(context);
                } catch (NameNotFoundException e) {

                }
                String eid = Utils.getMac(context);
                try {
                    mAppkey = Utils.getAppkey(context);
                } catch (NameNotFoundException e) {
                }
                String resulution = Utils.getResolution(context);
                String osversion = Utils.getOsVersion(context);
                DbService dbservice = DbService.getInstance(context);
                long deviceSucc = -1;
                Cursor deviceInfo = dbservice.queryDevice();
                if (!deviceInfo.moveToFirst()) {
                    deviceSucc = dbservice.insertDeviceInfo(ccode, model, eid, mAppkey, mVersion,
                            resulution, osversion, " ", true);
                }
                deviceInfo.close();
                // The first-time flag is cleared only after an insert that did not return -1; when
                // a row was already present, deviceSucc stays -1 and the flag stays true.
                if (deviceSucc > -1) {
                    esp.save("versionCode", mVersion);
                    esp.save(Constants.FIRST_TIME, false);
                }
            }
        }

        // A new session starts when more than SESSION_TIMEOUT (20,000 ms) has passed since the
        // last stop. Stopping at 100,000 and starting at 125,000 gives a gap of 25,000 and a new
        // id; starting at 110,000 gives 10,000 and only updates the start time of session
        // mSessionId. With mLastEnd still 0, the gap is the whole timestamp, so a new session
        // begins.
        private void opeStart(Context context) {
            // 会话是否过时
            if ((mStart - mLastEnd) > Constants.SESSION_TIMEOUT) {
                // 会话开始sessionID
                mSessionId = System.currentTimeMillis();
            } else {
                dbService.updateStartByStart(mStart, mSessionId);
            }

        }

        @Override
        public void onStop(Context context) {
            // session end
            mLastEnd = System.currentTimeMillis();
            // Moves the current session into the last-session fields that the next onStart
            // compares against.
            mLastStart = mStart;
            mLastSession = mSessionId;
            DbService dbService = DbService.getInstance(context);
            // Skipped when onStart returned early, because no session start was recorded to
            // update.
            if (mStart > 0) {
                dbService.updateStartByEnd(mLastEnd, mSessionId);
            }
        }

        @Override
        public void onError(Context context) {
            // If onStart has not run in this instance, a start followed by a stop is recorded
            // first, which gives a session id and a launch row.
            if (mStart == 0) {
                onStart(context);
                onStop(context);
            }
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // The instanceof check installs the wrapper only once and passes it the previous
            // default handler, instead of wrapping an existing wrapper again.
            if (!(handler instanceof ExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(handler, context));
            }
        }

        @Override
        public void onEvent(Context context, int sourceID, String navigation, String sourName,
                String data) {
            Cursor deviceInfo = DbService.getInstance(context).queryDevice();
            // Events are sent only when a device row exists; without one, the call just closes the
            // cursor.
            if (deviceInfo.moveToFirst()) {
                String ccode = deviceInfo.getString(deviceInfo.getColumnIndex("ccode"));
                String model = deviceInfo.getString(deviceInfo.getColumnIndex("model"));
                String eid = deviceInfo.getString(deviceInfo.getColumnIndex("eid"));
                String appkey = deviceInfo.getString(deviceInfo.getColumnIndex("appKey"));
                String versionCode = deviceInfo.getString(deviceInfo.getColumnIndex("versionCode"));
                // One event becomes a one-element JSON array carrying device fields, the current
                // session id and the caller's values; a JSONException is printed and the array is
                // still sent.
                JSONArray events = new JSONArray();
                JSONObject evrent = new JSONObject();
                try {
                    evrent.put("ccode", ccode);
                    evrent.put("model", model);
                    evrent.put("eid", eid);
                    evrent.put("appKey", appkey);
                    evrent.put("versionCode", versionCode);
                    evrent.put("sessionID", mSessionId);
                    evrent.put("navigation", navigation);
                    evrent.put("sourceID", sourceID);
                    evrent.put("sourceName", sourName);
                    evrent.put("data", data);
                    events.put(evrent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new ApiProxy().clicked(context, events.toString(), null);
            }
            deviceInfo.close();
        }

        public void initAppkey(Context context) throws NameNotFoundException {
            // Reads the key only while it is empty, and lets NameNotFoundException propagate to
            // onStart.
            if (TextUtils.isEmpty(mAppkey)) {
                mAppkey = Utils.getAppkey(context);
            }
        }
    };

    /**
     * Held on Agent rather than in the instance; zero means no last session has been loaded or
     * recorded yet.
     */
    private static long mLastSession = 0;
    private static long mLastStart = 0;
    private static long mLastEnd = 0;

    public static void onStart(Context context) {
        sStatistics.onStart(context);
    }

    public static void onStop(Context context) {
        sStatistics.onStop(context);
    }

    public static void onError(Activity activity) {
        sStatistics.onError(activity);
    }

    public static void onEvent(Context context, int sourceID, String navigation,  String sourName,String data){
        sStatistics.onEvent(context, sourceID, navigation, sourName,data);
    }
}
