package com.telledex.sdk.statistics.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.telledex.sdk.statistics.database.DbService;

/**
 * 
 * 基础工具类
 *
 */
public class BaseUtil {
    /**
     * 检查数据库中是否已有设备信息<br>
     * 没有时读取基本数据
     * 
     * @param context 上下文
     */
    public void init(Context context) {
        DbService db = DbService.getInstance(context);
        Cursor cur = db.queryDevice();
        // Any existing device row means the base parameters were already collected, so the rest of
        // initialisation is skipped. The cursor is closed on either path.
        if (cur.moveToNext()) {
            // 数据库已经存入基础参数，直接返回
            cur.close();
            return;
        }
        cur.close();
        // Each read is guarded on its own so that a missing meta-data entry does not stop the
        // later reads. Return values are discarded here; only the lookups happen.
        try {
            // 读取构建商号
            Utils.getCpid(context);
        } catch (PackageManager.NameNotFoundException e) {
            LogCat.e(getClass(), "excute()", "not_define");
        }
        try {
            // 读取版本号
            Utils.getVersionCode(context);
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            // 读取设备名
            Utils.getDeviceName(context);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 读取mac
        Utils.getMac(context);

    }
}
