/*
 * Reads device, app and locale facts from the platform and returns them mostly as strings. Several
 * lookups fall back to a default value instead of throwing. A few values are kept through SPUtil:
 * the user language, the last game id and the device id, and getDeviceId keeps whatever value it
 * first settles on. getExtra gathers several of these readers into one ExtraBean.
 * openFastConversationUrl merges URL lists from assets and a cache, runs an asynchronous
 * fastest-URL search, then opens a web view or an error dialog on the UI thread. The storage,
 * navigation bar, brightness, orientation and launcher helpers are independent and share no state.
 */
package com.lorriria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.lorriria.nt.ability.plugin.activity.WebviewActivity;
import com.lorriria.util.bean.ExtraBean;
import com.lorriria.view.widget.MailTipDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceUtil {
    public final static String PLATFORM="Android";
    /*
     * 获取Android手机厂商和型号
     */
    public static String getPhoneBrandModel() {
        return android.os.Build.BRAND + "-" + android.os.Build.MODEL;
    }
    /*
     * 获取手机型号
     */
    public static String getPhoneModel(){
        return android.os.Build.MODEL;
    }
    /*
     * 获取android手机厂商
     */
    public static String getPhoneBrand(){
        return android.os.Build.BRAND;
    }
    /*
     * android系统版本号
     */
    public static String getBuildVersion(){
        return android.os.Build.VERSION.RELEASE;
    }
    /*
     * android设备cpu型号
     */
    public static String getDeviceCpu(){
        // Build.CPU_ABI holds the primary instruction-set ABI name, such as arm64-v8a, rather than
        // a processor model.
        return android.os.Build.CPU_ABI;
    }
    /*
     *android RAM总内存大小
     */
    public static String getDeviceRam(Context context){
        // Floors the megabyte value from getAvailMemory, so 3,927.6 MB becomes "3927".
        int mb=(int) Math.floor(getAvailMemory(context));
        return mb+"";
    }
    /**
     * The divisor 1024 * 1024.0 is a double, so fractions of a megabyte survive; for example,
     * 4,294,967,296 bytes gives exactly 4096.0.
     */
    public static double getAvailMemory(Context context) {// 获取android总内存大小(MB)
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem / (1024 * 1024.0);
    }

    public static String getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
            // Locale.US pins the decimal point, so 4,294,967,296 bytes always formats as "4.00 GB"
            // whatever the user's locale; a null ActivityManager yields "Unknown" instead.
            return String.format(Locale.US, "%.2f GB", memoryInfo.totalMem / (1024 * 1024 * 1024.0));
        } else {
            return "Unknown";
        }
    }

    public static String getDisplay(Context context) {
        // 获取 WindowManager 服务
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取默认显示对象
        Display display = windowManager.getDefaultDisplay();
        // 获取屏幕的基础刷新率
        float refreshRate = display.getRefreshRate();

        // 输出基础刷新率
        Log.d("RefreshRate", "基础刷新率: " + refreshRate + " Hz");
        // The float is concatenated unchanged, so a 60 Hz display gives "60.0hz".
        return refreshRate+"hz";
    }

    /**
     * 获取逻辑核心数
     *
     * @return 返回设备的逻辑核心数
     */
    public static int getLogicalCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * 获取物理核心数
     *
     * @return 返回设备的物理核心数
     */
    public static int getPhysicalCores() {
        try {
            // Pattern.matches must match the whole name, so cpu0 and cpu7 count while entries such
            // as cpufreq or cpuidle do not; the result is the number of such entries, e.g. cpu0 to
            // cpu7 gives 8.
            File[] cpuInfoFiles = new File("/sys/devices/system/cpu/").listFiles(
                    pathname -> Pattern.matches("cpu[0-9]+", pathname.getName()));
            // listFiles returns null when the directory cannot be listed, which falls through to
            // the default of 1; only a thrown exception switches to the logical core count.
            if (cpuInfoFiles != null) {
                return cpuInfoFiles.length;
            }
        } catch (Exception e) {
            // 如果无法获取到信息，返回逻辑核心数作为替代
            return getLogicalCores();
        }
        // 如果没有任何CPU信息文件，则返回1，这是一个保守的默认值
        return 1;
    }

    /*
     * GPU 显卡
     */
    public static String getGPURenderer() {
        // glGetString reads from the OpenGL ES context current on the calling thread, so the
        // result depends on which thread calls this method.
        try {
            // 获取渲染器（Renderer）
            String renderer = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_RENDERER);
            // 获取厂商（Vendor）
            String vendor = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VENDOR);
            // 获取版本（Version）
            String version = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VERSION);

            // org.json drops a key whose put value is null, so a string the driver did not return
            // is left out of the JSON rather than written as null.
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("renderer",renderer);
            jsonObject.put("vendor",vendor);
            jsonObject.put("version",version);
            Log.d("GPU", "Renderer: " + renderer);
            Log.d("GPU", "Vendor: " + vendor);
            Log.d("GPU", "Version: " + version);
            return jsonObject.toString();
        }catch (Exception e){
            // Any failure while querying or building the JSON collapses to this fixed marker.
            return "Unsupported";
        }
    }
    /*
     * 设备宽度
     */
    public static int deviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /*
     * 设备高度
     */
    public static int deviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    /*
     * 获取网络类型
     */
    public static String getDeviceNetworkType(Context context){
        return NetworkUtil.getType(context);
    }

    public static String getPhoneUniqueId(){
        try {
            // The seed is "18" followed by one digit per non-null Build field, each being that
            // field's length modulo 10; a MODEL of 12 characters adds 2, so the seed has at most
            // eight characters.
            StringBuilder dev = new StringBuilder("18");
            if(android.os.Build.BOARD!=null)
                dev.append(android.os.Build.BOARD.length() % 10);
            if(android.os.Build.CPU_ABI!=null)
                dev.append(android.os.Build.CPU_ABI.length() % 10);
            if(android.os.Build.DEVICE!=null)
                dev.append(android.os.Build.DEVICE.length() % 10);
            if(android.os.Build.MANUFACTURER!=null)
                dev.append(android.os.Build.MANUFACTURER.length() % 10);
            if(android.os.Build.MODEL!=null)
                dev.append(android.os.Build.MODEL.length() % 10);
            if(android.os.Build.PRODUCT!=null)
                dev.append(android.os.Build.PRODUCT.length() % 10);

            String serial = "serial";
            try {
                // SERIAL is read through reflection; any failure, including a null field value
                // reaching toString, keeps the placeholder "serial".
                serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
                // 读取失败时保留默认值
            }
            // The two String hash codes become the high and low halves of the UUID, so the same
            // Build values always produce the same id; different devices share one when their
            // seeds and serials hash alike.
            return new UUID(dev.toString().hashCode(),serial.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the seed or the UUID throws.
        return "UniqueId";
    }
    /*
     * 获取当前时区数
     */
    public static String getTimeZone(){
        TimeZone tz=TimeZone.getDefault();
        int TimeZoneOffset=tz.getRawOffset();
        // Integer division truncates toward zero, and getRawOffset ignores daylight saving. A
        // +5:30 zone (19,800,000 ms) reports "5" and a -3:30 zone reports "-3".
        int zone=TimeZoneOffset/(3600*1000);
        return String.valueOf(zone);
    }
    /*
     * 获取当前时区名称
     */
    public static String getTimeZoneName(){
        TimeZone tz=TimeZone.getDefault();
        // Returns the zone ID such as "Asia/Shanghai", which DomainOverrideUtil uses as its lookup
        // key.
        return tz.getID();
    }
    /*
     * 获取当前版本号
     */
    public static String getAppVersionNameV(Context context) {
        return "v" + getAppVersionName(context);
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {

            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

            // TextUtils.isEmpty also covers null, so a missing versionName becomes an empty
            // string; after a NameNotFoundException versionName keeps its initial empty value as
            // well.
            if (TextUtils.isEmpty(versionName) || versionName.length() <= 0) {

                return "";

            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        if (versionName != null && versionName.endsWith("_mitest")) {

            // Seven is the length of "_mitest", so "1.2.3_mitest" becomes "1.2.3".
            versionName = versionName.substring(0,versionName.length() - 7);

        }
        return versionName;
    }
    /*
     * 版本名转换为数字版本号，如 1.2.3 -> 1002003
     */
    public static String getVersionNum(Context context) {
        String num = getAppVersionName(context);

        String[] split = num.split("\\.");

        // A missing minor or patch part counts as "0", and any parts past the third are ignored.
        // Minor and patch are left-padded to three digits, so "1.2.3" gives "1" + "002" + "003" =
        // "1002003". A part longer than three digits is kept whole, so "1.1000.0" gives
        // "11000000".
        String minor = split.length > 1 ? split[1] : "0";
        String patch = split.length > 2 ? split[2] : "0";
        // split[0] is used without padding, so "10.2" becomes "10" + "002" + "000" = "10002000".
        return split[0] + getVersionCode(minor) + getVersionCode(patch);
    }
    /**
     * Reads the integer versionCode field; a NameNotFoundException leaves the result at 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            /***得到PackageManager的实例**/
            PackageManager packageManager = context.getPackageManager();

            /**得到PackageInfo**/
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
    /**
     * Left-pads only one- or two-character parts to three digits, e.g. "7" to "007" and "42" to
     * "042"; any other length, zero or more than three, is returned unchanged.
     */
    private static String getVersionCode(String version) {
        int length = version.length();

        switch (length) {
            case 1:
                return "00" + version;
            case 2:
                return "0" + version;
            default:
                return version;
        }
    }
    /**
     * 获取应用程序名称
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is 0 when the manifest label is a literal string instead of a resource;
            // getString then throws, and the catch turns the result into null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSysLanguage2(Context context) {
        String language = "";
        // getSystem() is the static Resources.getSystem(), so this reads the system-wide locale
        // rather than one set for this app.
        Locale systemLocale = context.getResources().getSystem().getConfiguration().locale;
        if (systemLocale != null) {
            // Locale.toString marks a script with "#", e.g. zh_CN_#Hans, which becomes zh_CN_Hans
            // here.
            if (systemLocale.toString().contains("#")) {
                language = systemLocale.toString().replace("#", "");
            } else {
                language = systemLocale.toString();
            }
            return language;
        } else {
            return "";
        }
    }

    public static String getSysLanguage(Context context) {
        // A stored user choice wins over the system setting; cacheLanguage is dereferenced by
        // equals, so getUserLanguage must not return null.
        String cacheLanguage = getUserLanguage(context);
        // Uses the app's current configuration and keeps only the language part, e.g. "en" for
        // en_US, unlike getSysLanguage2 which keeps region and script.
        String systemLanguage = context.getResources().getConfiguration().locale.getLanguage();
        if (!cacheLanguage.equals("")) {
            // "cht" is the only code translated, to "zh_TW"; any other stored code is returned as
            // saved.
            if (TextUtils.equals(cacheLanguage, "cht")) {
                return "zh_TW";
            } else {
                return cacheLanguage;
            }
        } else {
            if (systemLanguage != null) {
                if (TextUtils.equals(systemLanguage, "cht")) {
                    return "zh_TW";
                } else {
                    return systemLanguage;
                }
            } else {
                return "";
            }
        }
    }

    /**
     * SPUtil key under which setUserLanguage stores the choice that getSysLanguage prefers.
     */
    public final static String LANGUAGE_CACHE = "PLUGIN_LANGUAGE_CACHE";

    public static void setUserLanguage(Context context, String language) {
        SPUtil.getInstance(context).putString(LANGUAGE_CACHE, language);
    }

    public static String getUserLanguage(Context context) {
        return SPUtil.getInstance(context).getString(LANGUAGE_CACHE);
    }

    public final static String LAST_GAME_ID = "PLUGIN_LAST_GAME_ID";

    public static void setLastTimeGameId(Context context, String gameId) {
        SPUtil.getInstance(context).putString(LAST_GAME_ID, gameId);
    }

    public static String getLastTimeGameId(Context context) {
        return SPUtil.getInstance(context).getString(LAST_GAME_ID);
    }

    /**
     * 获取设备deviceId
     *
     * @return deviceId
     */
    public static String getDeviceId(Context context) {
        // Lookup order is the stored value, then ANDROID_ID, then a fresh random UUID.
        String id = SPUtil.getInstance(context).getString("deviceId");
        if (TextUtils.isEmpty(id)) {
            id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = getMyUUID();
            }
        }
        // Writing back on every call pins the first value found, so a random UUID chosen once is
        // returned again later instead of a new one each time.
        SPUtil.getInstance(context).putString("deviceId", id);
        return id;
    }

    /**
     * 获取唯一的uid
     *
     * @return 获取一个唯一的一个uid
     */
    public static String getMyUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取一个app的启动Activity类名
     *
     * @param packageName 目标程序的包名
     */
    public static String doStartApplicationWithPackageName(Context context, String packageName) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            // Only confirms the package is installed; a missing package logs the exception and
            // returns null below.
            packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return null;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        // ACTION_MAIN with CATEGORY_LAUNCHER, limited to that package, matches the activities the
        // launcher shows.
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        for (ResolveInfo x : resolveinfoList) {
            Log.d("TAG", "resolveInfo:" + x);
        }
        // With several launcher activities, only the first from the query is used; the method
        // returns its class name and never starts it.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName2 = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            return resolveinfo.activityInfo.name;
        } else {
            return null;
        }
    }

    /**
     * 设置当前activity的屏幕亮度
     *
     * @param level 输入的亮度参数
     */
    public static void setWindowBrightness(Activity activity, float level) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // screenBrightness runs from 0 to 1, and a negative value such as -1 hands control back to
        // the system setting; the change affects this window only.
        lp.screenBrightness = level;
        window.setAttributes(lp);
    }

    /**
     * 获取底部navigation bar高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name; resourceId is 0 when it does not exist, leaving
        // the result 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            // The pixel size is passed through PhoneUtil.px2dip before it is returned.
            result = PhoneUtil.px2dip(context,context.getResources().getDimensionPixelSize(resourceId));
        }
        return result;
    }

    /**
     * 是否有底部NavigationBar
     */
    public static boolean isHaveNavigationBar(Context context) {
        // The platform boolean gives the initial answer, false when the resource is absent.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean haveNav = false;
        if(id>0) {
            haveNav = context.getResources().getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties is reached through reflection; get is static, so the Class object
            // passed as the invoke target is ignored.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            // "1" forces false and "0" forces true; any other value, including null, keeps the
            // resource answer, as does a reflection failure.
            if ("1".equals(navBarOverride)) {
                haveNav = false;
            } else if ("0".equals(navBarOverride)) {
                haveNav = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return haveNav;
    }

    public static long getTotalInternalMemorySize() { // 获取手机内部空间大小
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are widened to long before multiplying, so the product cannot
        // overflow int on large partitions.
        long blockSize = stat.getBlockSize(); // 获得每个block的size
        long totalBlocks = stat.getBlockCount(); // 获取所有数据块数
        return totalBlocks * blockSize;
    }

    public static long getAvailableInternalMemorySize() { // 获取手机内部可用空间大小
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks(); // 获取可用数据块数
        return availableBlocks * blockSize;
    }

    /**
     * 获取内置存储卡总容量
     */
    public static long getTotalExternalMemorySize() {
        // When external storage is not mounted, both external size methods report 0 without
        // querying the path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getBlockCount(); // 获取所有数据块数
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 获取内置存储卡可用容量
     */
    public static long getAvailableExternalMemorySize() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks(); // 获取可用数据块数
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 判断当前activity是否为横屏
     * @param activity
     * @return true:横屏 false:竖版
     */
    public static boolean isLandscape(Activity activity) {
        // Compares against ORIENTATION_LANDSCAPE only, so portrait and any other orientation value
        // report false.
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
    //获取系统语言缺省值
    public static String getDefaultLang(Activity activity){
        // getSysLanguage2 gives the full locale string, e.g. zh_HK_Hant, which is uppercased so
        // the prefix checks ignore case.
        String systemLang = getSysLanguage2(activity);
        String upperCase = systemLang.toUpperCase();
        // Requires an underscore, so a bare "zh" with no region matches no branch and ends as
        // "en".
        if (upperCase.startsWith("ZH_")) {
            // 检测是否是繁体中文地区
            if (upperCase.startsWith("ZH_TW") || upperCase.startsWith("ZH_HK") || upperCase.startsWith("ZH_MO")) {
                // ZH_TW, ZH_HK and ZH_MO prefixes all map to "zh_tw"; any other Chinese region
                // maps to "zh".
                return "zh_tw";
            }
            // 默认中文
            return "zh";
        } else if (upperCase.startsWith("EN")) {
            return "en";
        } else if (upperCase.startsWith("JA")) {
            return "ja";
        } else if (upperCase.startsWith("KO")) {
            return "ko";
        } else if (upperCase.startsWith("FR")) {
            return "fr";
        } else if (upperCase.startsWith("DE")) {
            return "de";
        } else if (upperCase.startsWith("IT")) {
            return "it";
        } else if (upperCase.startsWith("ES")) {
            return "es";
        } else if (upperCase.startsWith("PT")) {
            return "pt";
        } else if (upperCase.startsWith("RU")) {
            return "ru";
        } else if (upperCase.startsWith("VI")) {
            return "vi";
        } else if (upperCase.startsWith("TH")) {
            return "th";
        } else if (upperCase.startsWith("AR")) {
            return "ar";
        } else if (upperCase.startsWith("TR")) {
            return "tr";
        } else if (upperCase.startsWith("IN")) {
            // Java's Locale reports Indonesian with the legacy code "in", which is mapped to "id"
            // here.
            return "id";
        } else if (upperCase.startsWith("MS")) {
            return "ms";
        } else {
            // Branches are tested in order and the first matching prefix wins; anything unmatched
            // falls back to "en".
            return "en";
        }
    }

    //打开在线客服连接（自动选择最快的连接）
    public static void openFastConversationUrl(final Activity activity, String data, String errorMsg) {
        // 获取上下文对象，以便读取资产文件夹中的文件
        Context context = activity.getApplicationContext();
        // 从 assets 文件夹中加载默认 URL 列表
        List<String> loadUrlsFromAssets = FastestUrlSelector.loadUrlsFromAssets(context, "domainList.json");
        // 加载缓存URL列表
        List<String> cdnUrlList = CdnUrlCacheHelper.loadCdnList(context);
        // 合并 URL 列表
        List<String> mergedUrls = UrlNormalizer.mergeAndDeduplicate(cdnUrlList, loadUrlsFromAssets);
        // 查找最快 URL 并处理
        FastestUrlSelector.findFastestUrl(mergedUrls, fastestUrl -> {
            // The merged list, with cached entries passed first to mergeAndDeduplicate, is
            // searched asynchronously; the callback handles both a usable URL and an empty or null
            // one.
            Log.d("openFastConversationUrl", "请求最快客服地址-->" + fastestUrl);
            // The callback may run off the main thread, so opening the page or showing the dialog
            // is posted to the UI thread.
            activity.runOnUiThread(() -> {
                if (!TextUtils.isEmpty(fastestUrl)) {
                    // data is appended after "?data=" without further processing, so the caller
                    // must supply it ready for a URL.
                    String url = fastestUrl + "?data=" + data;
                    WebviewActivity.open(activity, url);
                } else {
                    try {
                        // The dialog is shown only while the activity is alive, and any exception
                        // from showing it is logged rather than thrown.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            MailTipDialog mailTipDialog = new MailTipDialog(activity, errorMsg);
                            mailTipDialog.show();
                        }
                    } catch (Exception e) {
                        Log.e("DeviceUtil", "show dialog failed: " + e.getMessage());
                    }
                }
            });
        });
    }
    //判断华为和荣耀手机
    public static boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Matches two brand substrings case-insensitively against the manufacturer field only; a
        // null manufacturer returns false.
        return manufacturer != null &&
                (manufacturer.toLowerCase().contains("huawei") ||
                        manufacturer.toLowerCase().contains("honor"));
    }

    //获取extra额外参数
    public static ExtraBean getExtra(Activity activity){
        // Each field comes from the readers above; getDeviceId also writes the device id to
        // storage as a side effect.
        ExtraBean bean = new ExtraBean();
        bean.setPackageId(activity.getPackageName());
        bean.setPackageVersion(DeviceUtil.getAppVersionName(activity));
        bean.setDeviceId(DeviceUtil.getDeviceId(activity));
        bean.setDeviceName(DeviceUtil.getPhoneBrandModel());
        bean.setMemoryState(DeviceUtil.getDeviceRam(activity));
        bean.setNetworkType(DeviceUtil.getDeviceNetworkType(activity));
        bean.setPhoneSystemLang(DeviceUtil.getSysLanguage2(activity));
        bean.setPhoneSystemVersion(DeviceUtil.getBuildVersion());
        return bean;
    }
}
