/*
 * Collects device and app facts for the statistics reports: manifest meta-data keys, version code,
 * screen size, OS release, a MAC address and a per-install id. The meta-data readers share
 * getApplicationInfo and turn a missing bundle into PackageManager.NameNotFoundException. getMac
 * tries the Wi-Fi MAC before the eth0 interface. The install id is written to a file in the app's
 * files directory on first use and read back afterwards.
 */
package com.telledex.sdk.statistics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.List;
import java.util.UUID;

/**
 * 工具类
 * 
 */
public class Utils {
    /**
     * getAndroidId treats an ANDROID_ID equal to this value as unusable and replaces it with the
     * installation id.
     */
    private static final String DEFAULT_ANDROID_ID = "9774d56d682e549c";

    /**
     * 获取当前应用程序的APPKEY
     * 
     * @param context 上下文
     * @return 应用程序的APPKEY
     * @throws PackageManager.NameNotFoundException meta-data 中没有 tvos_sdk_appkey 或其值为空
     */
    public static String getAppkey(Context context) throws PackageManager.NameNotFoundException {
        // Without meta-data in the manifest, metaData is null and the getString below throws
        // NullPointerException, which is caught and rethrown as NameNotFoundException.
        ApplicationInfo appi = getApplicationInfo(context);
        String appkey;
        try {
            appkey = appi.metaData.getString("tvos_sdk_appkey");
            // An empty string is rejected as well as a missing key, so callers get either a
            // non-empty appkey or the exception.
            if (!TextUtils.isEmpty(appkey)) {
                return appkey;
            } else {
                throw new PackageManager.NameNotFoundException("The appkey not found");
            }
        } catch (NullPointerException e) {
            throw new PackageManager.NameNotFoundException("The appkey not found");
        }
    }

    /**
     * 获取CPID
     * 
     * @param context 上下文
     * @return CPID 读取当前应用程序 meta-data 中 tvos_sdk_cpid 的值
     * @throws PackageManager.NameNotFoundException meta-data 中没有 tvos_sdk_cpid
     */
    public static String getCpid(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appi = getApplicationInfo(context);
        String cpid;
        try {
            // get plus toString accepts any meta-data type, so a numeric cpid such as 1001 comes
            // back as "1001"; a missing key makes get return null and toString throw, which
            // becomes the exception below.
            cpid = appi.metaData.get("tvos_sdk_cpid").toString();
            return cpid;
        } catch (NullPointerException e) {
            throw new PackageManager.NameNotFoundException("The cpid not found");
        }
    }

    /**
     * 获取软件版本号
     * 
     * @param context 上下文
     * @return 软件版本号 version
     * @throws PackageManager.NameNotFoundException 找不到当前应用程序的包信息
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionCode;
    }

    /**
     * 获取当前手机中已安装的所有应用程序
     * 
     * @param context 上下文
     * @return List<PackageInfo>
     */
    public static List<PackageInfo> getApplist(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * 获取分辨率，较小的一边在前 例<br>
     * 360x640
     * 
     * @param context 上下文
     * @return 分辨率(360x640)
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Ordering the sides makes the result the same in either orientation, e.g. a 1920 by 1080
        // display gives "1080x1920".
        if (dm.widthPixels < dm.heightPixels) {
            return new StringBuilder(String.valueOf(dm.widthPixels)).append("x")
                    .append(dm.heightPixels).toString();
        } else {
            return new StringBuilder(String.valueOf(dm.heightPixels)).append("x")
                    .append(dm.widthPixels).toString();
        }
    }

    /**
     * 获取Mac<br>
     * 当前为wifi连接时从WifiManager获取<br>
     * 获取不到时读取eth0网卡的mac<br>
     * 
     * @param context 上下文
     * @return MAC地址
     */
    public static String getMac(Context context) {
        WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wifiMan == null) {
            return getNetMac(context);
        }

        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo Networkinfo = cm.getActiveNetworkInfo();
        // With no active network the result is an empty string, and eth0 is not tried.
        if (Networkinfo == null) {
            return "";
        }

        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        // The Wi-Fi MAC is used only when Wi-Fi is the active network and the platform gives a
        // real one, not the placeholder 02:00:00:00:00:00 that every device gives since Android 6;
        // colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        if ("WIFI".equals(Networkinfo.getTypeName())
                && !TextUtils.isEmpty(wifiInfo.getMacAddress())
                && !"02:00:00:00:00:00".equals(wifiInfo.getMacAddress())) {
            Log.i("get wifi mac");
            // 获取success返回的mac
            return wifiInfo.getMacAddress().replaceAll(":", "");
        }
        Log.i("The mac not found, try to get it via linux");
        // Falls back to eth0 when Wi-Fi is not the active network or gave no usable MAC; the
        // result may still be empty.
        String mac = getNetMac(context);

        return mac;
    }

    private static String getNetMac(Context context) {
        String DEVICE = "eth0";
        String mac_s = "";
        try {
            // If eth0 is absent, network is null and the call below throws; an address shorter
            // than six bytes throws too; both cases are caught and leave the empty string.
            NetworkInterface network = NetworkInterface.getByName(DEVICE);
            byte[] macAddr = network.getHardwareAddress();
            // Each byte becomes two lowercase hex digits with no separators, so bytes 00 1A 2B 3C
            // 4D 5E give "001a2b3c4d5e".
            mac_s = hexByte(macAddr[0]) + hexByte(macAddr[1]) + hexByte(macAddr[2])
                    + hexByte(macAddr[3]) + hexByte(macAddr[4]) + hexByte(macAddr[5]);
        } catch (Exception e) {
            System.out.println(e);
        }
        return mac_s;
    }

    private static String hexByte(byte b) {
        // Padding and then keeping the last two characters handles both signs: byte 10 gives
        // "00000a" and so "0a", while byte -1 sign-extends to "000000ffffffff" and still ends in
        // "ff".
        String s = "000000" + Integer.toHexString(b);
        return s.substring(s.length() - 2);
    }

    /**
     * 通过Settings.Secure获取
     */
    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The replacement may be null if the installation file cannot be written or read.
        if (DEFAULT_ANDROID_ID.equals(androidId)) {
            Log.i("The android_id is error , try to get it via Installtion ID");
            androidId = getInstallationId(context);
        }
        return androidId;
    }

    private static String getEthernetMacAddress() throws IOException {
        String result = null;
        // Yields the first line of busybox ifconfig output that contains "HWaddr", or null if no
        // line does.
        result = callCmd("busybox ifconfig", "HWaddr");

        if (result == null) {
            return null;
        }

        if (result.length() > 0 && result.contains("HWaddr") == true) {
            // Takes the text after "HWaddr" minus the line's last character, then strips spaces
            // and colons, so "HWaddr 00:11:22:33:44:55  " ends as "001122334455".
            String Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);

            if (Mac.length() > 1) {
                Mac = Mac.replaceAll(" ", "");
                result = "";
                String[] tmp = Mac.split(":");
                for (int i = 0; i < tmp.length; ++i) {
                    result += tmp[i];
                }
            }
            return result;
        }
        return result;
    }

    private static String callCmd(String cmd, String filter) throws IOException {
        Process proc = Runtime.getRuntime().exec(cmd);
        InputStreamReader is = new InputStreamReader(proc.getInputStream());
        BufferedReader br = new BufferedReader(is);
        String line;
        // The loop body is empty: reading advances until a line contains filter or the output
        // ends, so line is the first match or null.
        while ((line = br.readLine()) != null && line.contains(filter) == false) {
        }
        return line;
    }

    /**
     * Synchronized on the class, so the exists check and the write cannot interleave between
     * threads of this process; any I/O failure is swallowed and yields null.
     */
    private synchronized static String getInstallationId(Context context) {
        String id = null;
        File fileInstallId = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!fileInstallId.exists()) {
                writeInstallationFile(fileInstallId);
            }
            id = readInstallationFile(fileInstallId);
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 读取已经保存在文件中的 Installation Id
     * 
     * @param installation 保存 installation id 的文件
     * @return installation id
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read in one buffer sized from its length, and the bytes are decoded
        // with the platform default charset.
        byte[] bytes = new byte[(int)f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // A random UUID in its 36-character text form, reused by every later read of the file.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * 获取设备名称
     * 
     * @param context 上下文
     * @return 读取当前应用程序 meta-data 中 tvos_sdk_devicename 的值
     * @throws PackageManager.NameNotFoundException 当前应用程序没有 meta-data
     */
    public static String getDeviceName(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appi = getApplicationInfo(context);
        String deviceName;
        try {
            // Unlike getAppkey and getCpid, a missing key returns null here; only a missing
            // meta-data bundle throws.
            deviceName = appi.metaData.getString("tvos_sdk_devicename");
            return deviceName;
        } catch (NullPointerException e) {
            throw new PackageManager.NameNotFoundException("The cpid not found");
        }
    }

    private static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
