/*
 * Resolves short language codes to Locales and uses them to load mipmap drawables and string
 * resources in a chosen language. It does this by building a Configuration-derived Context, so the
 * caller's own configuration stays as it was. getLocaleByLang is the shared code table for the
 * drawable, activity-language and tips paths. getTipsArray and getImageDrawableByCachedLang pick
 * the code from a preference given by the caller, then the "rn_lang" value in SPUtil, then the
 * device language. getLangGameName uses its own substring matching instead of the table.
 * setAppLanguage alone changes an Activity's resources in place.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LangUtils {
    
    /**
     * Maps a code to a Locale by exact match after lowercasing. It returns null for an empty code
     * or any code not listed, and every caller treats null as "fall back to the default
     * resources".
     */
    public static Locale getLocaleByLang(String userLang) {
        if (TextUtils.isEmpty(userLang)) {
            return null;
        }
        
        String lowerLang = userLang.toLowerCase();
        Locale locale = null;
        
        switch (lowerLang) {
            case "zh":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "cht":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "ko":
            // Both "ko" and "kor" resolve to Korean, so either form is accepted.
            case "kor":
                locale = Locale.KOREAN;
                break;
            case "jp":
                locale = Locale.JAPANESE;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "fra":
                locale = Locale.FRENCH;
                break;
            case "pt":
                locale = new Locale("pt");
                break;
            case "spa":
                locale = new Locale("es");
                break;
            case "tr":
                locale = new Locale("tr");
                break;
            case "ara":
                locale = new Locale("ar");
                break;
            case "it":
                locale = Locale.ITALIAN;
                break;
            case "ru":
                locale = new Locale("ru");
                break;
            case "th":
                locale = new Locale("th");
                break;
            // "idn" maps to the legacy Java language code "in" for Indonesian, which is the code
            // Locale uses for Indonesian resource lookup.
            case "idn":
                locale = new Locale("in");
                break;
            default:
                break;
        }
        
        return locale;
    }
    
    private static Drawable getDrawableCompat(Context context, int resourceId) {
        return context.getDrawable(resourceId);
    }
    
    /**
     * Returns null only when the mipmap id cannot be found or every load attempt throws. An empty
     * or unknown userLang loads the drawable with the caller's own configuration. Otherwise the
     * localized load is tried first and the plain load is the fallback.
     */
    public static Drawable getImageDrawableByLang(Context context, String packageName, String userLang, String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            imageName = "ab_ic_customer";
        }
        
        // An id of 0 means no mipmap with this name exists in packageName, so there is nothing to
        // load in any language.
        int resourceId = context.getResources().getIdentifier(imageName, "mipmap", packageName);
        if (resourceId == 0) {
            String errorMsg = "Resource not found: " + imageName;
            Log.i("LangUtils", errorMsg);
            return null;
        }
        
        if (TextUtils.isEmpty(userLang)) {
            try {
                return getDrawableCompat(context, resourceId);
            } catch (Exception e) {
                Log.e("LangUtils", "Error getting default drawable", e);
                return null;
            }
        }
        
        Locale locale = getLocaleByLang(userLang);
        if (locale == null) {
            Log.w("LangUtils", "No locale found for userLang: " + userLang);
            try {
                return getDrawableCompat(context, resourceId);
            } catch (Exception e) {
                Log.e("LangUtils", "Error getting default drawable", e);
                return null;
            }
        }
        
        try {
            Configuration originalConfig = context.getResources().getConfiguration();
            // Copies the current configuration so that only the locale differs and density,
            // orientation and the rest still pick the same resource qualifiers; the original
            // Resources object is not touched.
            Configuration newConfig = new Configuration(originalConfig);
            newConfig.setLocale(locale);
            
            // The derived context resolves resourceId against mipmap folders for the new locale,
            // for example a mipmap-ko variant when the locale is Korean.
            Context localizedContext = context.createConfigurationContext(newConfig);
            Drawable drawable = getDrawableCompat(localizedContext, resourceId);
            
            if (drawable != null) {
                Log.i("LangUtils", "Successfully got drawable for userLang: " + userLang);
                return drawable;
            } else {
                Log.w("LangUtils", "Drawable is null for userLang: " + userLang + ", trying default");
                // Retries with the unmodified context so a missing localized variant still yields
                // the default image.
                return getDrawableCompat(context, resourceId);
            }
        } catch (Exception e) {
            Log.e("LangUtils", "Error getting drawable for lang: " + userLang, e);
            try {
                return getDrawableCompat(context, resourceId);
            } catch (Exception ex) {
                Log.e("LangUtils", "Error getting default drawable as fallback", ex);
                return null;
            }
        }
    }
    
    /**
     * 根据图片名称获取 mipmap 图片资源ID（userLang 不参与查找）
     * 
     * @param context Context
     * @param packageName 包名
     * @param userLang 用户语言代码
     * @param imageName 图片名称
     * @return 图片资源ID
     * @deprecated 推荐使用 {@link #getImageDrawableByLang(Context, String, String, String)} 直接获取Drawable
     */
    @Deprecated
    public static int getImageResourceIdByLang(Context context, String packageName, String userLang, String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            imageName = "ab_ic_customer";
        }
        
        // The id depends only on imageName and packageName, so a localized variant is picked
        // later, when the id is resolved through a configured context.
        return context.getResources().getIdentifier(imageName, "mipmap", packageName);
    }

    /**
     * 根据 lang 获取游戏名称
     * lang 为空或未匹配时直接用 Context 解析字符串资源
     *
     * @param context 上下文
     * @param lang 用户选择的语言 code
     * @param appNameResId 游戏名称的字符串资源ID（如 R.string.app_name）
     * @return 游戏名称
     */
    public static String getLangGameName(Context context, String lang, int appNameResId) {
        // Unlike getLocaleByLang, the matching below works on substrings, tested in order, and the
        // first hit wins.
        if (lang == null || lang.isEmpty()) {
            return context.getString(appNameResId);
        }
        String langLower = lang.toLowerCase(Locale.ROOT);
        Locale targetLocale;
        // This test must run before the plain "zh" test because "zh_tw" also contains "zh". For
        // example, "zh_tw" gives zh-TW, while "zh_cn" falls through to Simplified Chinese.
        if (langLower.contains("cht") || langLower.contains("zh_tw")) {
            targetLocale = new Locale("zh", "TW");
        } else if (langLower.contains("zh")) {
            targetLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (langLower.contains("ru")) {
            targetLocale = new Locale("ru");
        } else if (langLower.contains("en")) {
            targetLocale = Locale.ENGLISH;
        } else if (langLower.contains("th")) {
            targetLocale = new Locale("th");
        } else if (langLower.contains("vi")) {
            targetLocale = new Locale("vi");
        } else if (langLower.contains("ms")) {
            targetLocale = new Locale("ms");
        } else if (langLower.contains("id")) {
            targetLocale = new Locale("in");
        } else if (langLower.contains("jp") || langLower.contains("ja")) {
            targetLocale = new Locale("ja");
        } else if (langLower.contains("de")) {
            targetLocale = Locale.GERMAN;
        } else if (langLower.contains("fr")) {
            targetLocale = Locale.FRENCH;
        } else if (langLower.contains("pt")) {
            targetLocale = new Locale("pt");
        } else if (langLower.contains("spa") || langLower.contains("es")) {
            targetLocale = new Locale("es");
        } else if (langLower.contains("tr")) {
            targetLocale = new Locale("tr");
        } else if (langLower.contains("ara")) {
            targetLocale = new Locale("ar");
        } else if (langLower.contains("it")) {
            targetLocale = Locale.ITALIAN;
        } else if (langLower.contains("ko")) {
            targetLocale = Locale.KOREAN;
        } else {
            return context.getString(appNameResId);
        }
        return getStringByLocale(context, appNameResId, targetLocale);
    }

    /**
     * Returns the string for resId as it resolves under the given locale, falling back through
     * Android's usual qualifier rules. Lookup failures are not caught and reach the caller.
     */
    public static String getStringByLocale(Context context, int resId, Locale locale) {
        Configuration originalConfig = context.getResources().getConfiguration();
        Configuration newConfig = new Configuration(originalConfig);
        newConfig.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(newConfig);
        return localizedContext.getResources().getString(resId);
    }

    /**
     * 根据 langCode 设置应用语言
     * 
     * @param activity Activity上下文，用于更新 Activity 级别的 configuration
     * @param langCode 语言代码，如 "zh", "en", "ko", "jp" 等
     * @return 是否设置成功
     */
    public static boolean setAppLanguage(Activity activity, String langCode) {
        if (activity == null || TextUtils.isEmpty(langCode)) {
            Log.w("LangUtils", "setAppLanguage: activity or langCode is null");
            return false;
        }

        // 使用 getLocaleByLang 获取 Locale 对象，支持所有已定义的语言代码
        Locale locale = getLocaleByLang(langCode);
        if (locale == null) {
            Log.w("LangUtils", "setAppLanguage: No locale found for langCode: " + langCode);
            return false;
        }

        try {
            // 更新 Activity 配置
            Resources resources = activity.getResources();
            // The Configuration returned here belongs to the Activity's Resources, so setLocale
            // edits it in place. The updateConfiguration call then applies that edit to later
            // lookups made through these resources.
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.setLocale(locale);
            activity.getResources().updateConfiguration(config, dm);
            
            Log.i("LangUtils", "setAppLanguage: Successfully set language to " + langCode);
            return true;
        } catch (Exception e) {
            Log.e("LangUtils", "setAppLanguage: Error setting language", e);
            return false;
        }
    }

    /**
     * 获取提示文案数组
     * 
     * getTipsArray 和 getImageDrawableByCachedLang 都从 SPUtil.getString("rn_lang") 获取语言
     *
     * @param context 上下文
     * @return 对应语言的提示文案数组 [0-3=tips, 4=summary]
     */
    public static String[] getTipsArray(Context context) {
        return getTipsArray(context, null);
    }

    /**
     * 获取指定语言的提示文案数组
     * 优先使用传入的 langCode，如果为空则使用 SPUtil 缓存的 RN_LANG，再为空则使用系统语言
     * 
     * @param context 上下文
     * @param preferLangCode 优先使用的语言代码（如果为空，则使用缓存的语言）
     * @return 对应语言的提示文案数组
     */
    public static String[] getTipsArray(Context context, String preferLangCode) {
        // 获取语言代码（与 getImageDrawableByCachedLang 保持一致）
        String langCode = null;
        
        // 优先使用传入的 langCode
        if (!TextUtils.isEmpty(preferLangCode)) {
            langCode = preferLangCode;
            Log.i("LangUtils", "getTipsArray: Using preferLangCode: " + langCode);
        } else {
            // 从 SPUtil 获取（与 getImageDrawableByCachedLang 一致）
            langCode = SPUtil.getInstance(context).getString("rn_lang");
            if (!TextUtils.isEmpty(langCode)) {
                Log.i("LangUtils", "getTipsArray: Using cached RN_LANG: " + langCode);
            } else {
                // 最后使用系统语言
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                // The device language is an ISO code such as "en" or "fr". It is fed to the same
                // exact-match table, so "en" resolves, but "fr" does not match the "fra" entry and
                // ends at Locale.getDefault().
                Locale deviceLocale = configuration.locale;
                if (deviceLocale != null) {
                    langCode = deviceLocale.getLanguage();
                    Log.i("LangUtils", "getTipsArray: Using device language: " + langCode);
                }
            }
        }
        
        // A null result from getLocaleByLang covers both an unknown code and no code at all.
        Locale targetLocale = !TextUtils.isEmpty(langCode) ? LangUtils.getLocaleByLang(langCode) : null;
        if (targetLocale == null) {
            targetLocale = Locale.getDefault();
            Log.w("LangUtils", "getTipsArray: Using default locale");
        }
        
        // 获取资源ID（从 values-xx/strings.xml 读取）
        String packageName = context.getPackageName();
        // Resource ids are looked up by name at runtime, so a build without these strings yields 0
        // instead of failing to compile.
        int topResId = context.getResources().getIdentifier("plugin_tip_loading_top", "string", packageName);
        int summaryResId = context.getResources().getIdentifier("plugin_tip_loading_summary", "string", packageName);
        
        // The array always has five entries. Indexes 0 to 3 all hold the same "top" text, index 4
        // holds the summary, and a missing resource leaves its slots as empty strings rather than
        // null.
        String[] tips = new String[5];
        
        // 使用目标语言获取文案
        if (topResId != 0) {
            // 根据语言获取 top 文案
            String topText = LangUtils.getStringByLocale(context, topResId, targetLocale);
            tips[0] = topText;
            tips[1] = topText;
            tips[2] = topText;
            tips[3] = topText;
        } else {
            Log.w("LangUtils", "getTipsArray: plugin_tip_loading_top resource not found");
            tips[0] = "";
            tips[1] = "";
            tips[2] = "";
            tips[3] = "";
        }
        
        if (summaryResId != 0) {
            // 根据语言获取 summary 文案
            String summaryText = LangUtils.getStringByLocale(context, summaryResId, targetLocale);
            tips[4] = summaryText;
        } else {
            Log.w("LangUtils", "getTipsArray: plugin_tip_loading_summary resource not found");
            tips[4] = "";
        }
        
        return tips;
    }

    /**
     * 从 SPUtil 中获取缓存的语言，并根据该语言获取图片 Drawable
     * 
     * @param context 上下文
     * @param packageName 包名
     * @param imageName 图片名称（如 "ab_ic_customer"），如果为空则使用默认值
     * @return 对应语言的图片 Drawable
     */
    public static Drawable getImageDrawableByCachedLang(Context context, String packageName, String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            imageName = "ab_ic_customer";
        }
        
        // 获取语言代码（与 getTipsArray 保持一致，从 SPUtil 获取）
        String langCode = null;
        // Unlike getTipsArray, there is no caller-supplied code here; the cached "rn_lang" value
        // is the first source.
        langCode = SPUtil.getInstance(context).getString("rn_lang");
        if (!TextUtils.isEmpty(langCode)) {
            Log.i("LangUtils", "getImageDrawableByCachedLang: Using cached RN_LANG: " + langCode);
        } else {
            // 最后使用系统语言
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // If both the cache and the device locale give nothing, langCode stays null.
            // getImageDrawableByLang then returns the image for the current configuration.
            Locale deviceLocale = configuration.locale;
            if (deviceLocale != null) {
                langCode = deviceLocale.getLanguage();
                Log.i("LangUtils", "getImageDrawableByCachedLang: Using device language: " + langCode);
            } else {
                langCode = null;
            }
        }
        
        // 使用获取到的语言代码获取图片
        return getImageDrawableByLang(context, packageName, langCode, imageName);
    }
}
