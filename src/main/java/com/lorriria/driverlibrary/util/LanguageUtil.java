/*
 * Applies and reports the app language. A code is stored in preferences under "LANGUAGE_CACHE".
 * setAppLang turns that code into a Locale on the activity's resources, and attachBaseContext
 * builds a localized context through updateLanguages. getCurrentlanguage returns the stored code
 * or one derived from the system language. updateLanguages also changes the JVM default Locale,
 * which setAppLang falls back to when nothing is stored, so the order of these calls affects the
 * result.
 */
package com.lorriria.driverlibrary.util;

import com.lorriria.util.SPUtil;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    /**
     * Callers must use the returned context; on API 17 and above the passed context itself is not
     * changed.
     */
    public static Context attachBaseContext(Context context, String language) {

        return updateLanguages(context, language);

    }

    private static Context updateLanguages(Context context, String language) {

        Locale locale = null;
        // An exact "ch" or "zh" gives Simplified Chinese. Next, "cht" or any code containing
        // "zh_", so "zh_CN" as well as "zh_TW", gives Taiwan. Anything else, such as "en", becomes
        // new Locale(language). A null language throws here.
        if (language.equals(LanguageType.CHINESE.getLanguage()) || language.equals("zh")) {
            // 汉语
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals(LanguageType.TAIWANG.getLanguage()) || language.contains("zh_")) {
            // 臺語
            locale = Locale.TAIWAN;
        } else {
            locale = new Locale(language);
        }

        Resources resources = context.getResources();

        Configuration config = new Configuration(resources.getConfiguration());

        // apply locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                // On API 24 and above this also sets the process-wide LocaleList default.
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else {
                config.setLocale(locale);
            }
            // Returns a fresh context that carries the locale instead of changing the shared
            // resources.
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            // Below API 17 the app's resources are updated in place and the original context is
            // returned.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        // 设置默认 Locale，某些需要默认 Locale 的地方可以拿到正确的语言
        Locale.setDefault(locale);

        return context;

    }

    /**
     * 设置APP语言，通过外部添加的语言标识
     *
     * @param activity
     * @return
     */
    public static String setAppLang(Activity activity) {
        String userLang = SPUtil.getInstance(activity).getString("LANGUAGE_CACHE");
        Log.i("langdev", "setAppLang userLang: " + userLang);
        // An empty stored value means there is no user choice, so the system default locale is
        // restored below.
        if (!userLang.equals("")) {
            //选择语言
            Resources resources = activity.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // The live Configuration object is edited directly and then pushed back with
            // updateConfiguration.
            Configuration config = resources.getConfiguration();
            if (TextUtils.equals(userLang, "cht")) {
                config.locale = Locale.TAIWAN;
            } else if (TextUtils.equals(userLang, "kor")) {
                config.locale = Locale.KOREA;
            } else if (TextUtils.equals(userLang, "spa")) {
                config.locale = new Locale("es");
            } else if (TextUtils.equals(userLang, "jp")) {
                config.locale = Locale.JAPAN;
            } else if (TextUtils.equals(userLang, "fra")) {
                config.locale = new Locale("fr");
            } else if (TextUtils.equals(userLang, "vie")) {
                config.locale = new Locale("vi");
            } else if (TextUtils.equals(userLang, "idn")) {
                config.locale = new Locale("in");
            } else if (TextUtils.equals(userLang, "ara")) {
                config.locale = new Locale("ar");
            } else {
                // Codes without a special case, such as "en" or "de", are passed to Locale as they
                // are.
                config.locale = new Locale(userLang);
            }
            resources.updateConfiguration(config, dm);
        } else {
            //默认系统自带语言
            Resources resources = activity.getResources();
            DisplayMetrics defaultDisplayMetrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            Log.i("langdev", "config.locale.getLanguage(): " + config.locale.getLanguage());
            // Locale.getDefault may already reflect an earlier updateLanguages call, because that
            // method sets the default.
            config.locale = Locale.getDefault();
            resources.updateConfiguration(config, defaultDisplayMetrics);
        }
        // Returns the stored code, or "" when none was set.
        return userLang;
    }

    /**
     * 获取缓存中设置的语言值。
     *
     * @param context
     * @return
     */
    public static String getAppLang(Context context) {
        return SPUtil.getInstance(context).getString("LANGUAGE_CACHE");
    }

    /**
     * 获取当前应用的语言
     * 先获取是否手动有设置的语言，没有的话根据系统语言判断。
     *
     * @param activity
     * @return
     */
    public static String getCurrentlanguage(Activity activity) {

        String langCache = SPUtil.getInstance(activity).getString("LANGUAGE_CACHE");

        if (langCache.isEmpty()) {
            // langCache为空，进行系统语言判断。
            String systemLangCache = CommonUtil.getSysLanguage(activity);

            // The codes returned here ("kor", "jp", "spa", "cht", "fra", "vie", "idn") match what
            // setAppLang maps. Only zh_CN and zh_TW are recognized; other zh variants fall
            // through to "".
            if (systemLangCache.startsWith("zh_CN")) {
                // Prefixes are tested in order. "zh" is the code updateLanguages maps to
                // Simplified Chinese. Codes such as "zh", "en", "th", "de", "ms", "ru", "tr" and
                // "pt" have no case of their own in setAppLang and would reach its new
                // Locale(code) branch.
                return "zh";
            }if (systemLangCache.startsWith("zh_TW")) {
                return "cht";
            } else if (systemLangCache.startsWith("en")) {
                return "en";
            } else if (systemLangCache.startsWith("in")) {
                // A system prefix of "in" is reported as "idn", which setAppLang turns back into
                // Locale("in").
                return "idn";
            } else if (systemLangCache.startsWith("th")) {
                return "th";
            } else if (systemLangCache.startsWith("ko")) {
                return "kor";
            } else if (systemLangCache.startsWith("ja")) {
                return "jp";
            } else if (systemLangCache.startsWith("fr")) {
                return "fra";
            } else if (systemLangCache.startsWith("de")) {
                return "de";
            } else if (systemLangCache.startsWith("vi")) {
                return "vie";
            } else if (systemLangCache.startsWith("ms")) {
                return "ms";
            } else if (systemLangCache.startsWith("ru")) {
                return "ru";
            } else if (systemLangCache.startsWith("es")) {
                return "spa";
            } else if (systemLangCache.startsWith("tr")) {
                return "tr";
            } else if (systemLangCache.startsWith("pt")) {
                return "pt";
            } else {
                return "";
            }
        } else {
            // A stored choice always takes precedence over the system language and is returned
            // unchanged.
            return langCache;
        }
    }
}
