/*
 * Defines the push plugin: the constructor fills the name, version and API-name fields inherited
 * from Plugin, and onPrepareAdapterClassNames2Register hands back the adapter class names for this
 * plugin. The nested static classes are option and result holders for the push calls and carry no
 * logic. The exception is Opt_localPush.getStandardTimePoints, which turns the loosely typed
 * timePoints value into an array of time strings. It tests the value's type in a fixed order and
 * falls back to a five-entry default list when the value is null or cannot be read.
 */
package com.lorriria.nt.ability.plugin.push;

import android.util.Log;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Config, the type argument given to Plugin, has no fields, so this plugin carries no typed
 * configuration of its own.
 */
public class Plugin_push extends Plugin<Plugin_push.Config> {
    /**
     * Only sets inherited fields; the four names added to apiList are the calls this plugin
     * declares, and each has an Opt_/Result_ pair below with the same suffix.
     */
    public Plugin_push() {
        name = "push";
        version = "1.0.1";
        apiList.add("init");
        apiList.add("getPushData");
        apiList.add("subscribeTopic");
        apiList.add("unSubscribeTopic");
    }

    /**
     * Builds a fresh list on every call, so callers can change the returned list without touching
     * later results. The order of the adds is the order callers see.
     */
    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        // Entries are short class names with no package prefix.
        ArrayList<String> list = new ArrayList<>();
        list.add("PluginAdapter_firebase");
        list.add("PluginAdapter_jpush");
        list.add("PluginAdapter_rustore");
        list.add("PluginAdapter_mipush");
        list.add("PluginAdapter_honorPush");
        list.add("PluginAdapter_pushy");
        list.add("PluginAdapter_localPush");
        list.add("PluginAdapter_vivoPush");
        list.add("PluginAdapter_oppoPush");
        list.add("PluginAdapter_ujoy");
        list.add("PluginAdapter_huaweiPush");

        return list;
    }

    /**
     * 配置类
     */
    public static class Config {
        // 根据需要定义配置字段
    }

    /**
     * 本地推送配置类
     */
    public static class LocalPushConfig {
        /**
         * Each entry describes one category; the list may be null if the source data left it out,
         * and nothing here checks that.
         */
        public List<Opt_localPush> pushCategories; // 推送分类列表
    }

    /**
     * 本地推送参数类 - 定义单个推送分类的配置
     */
    public static class Opt_localPush {
        /**
         * Stays null unless set by whoever fills the object.
         */
        public String pushId; // 推送分类ID
        public List<PushContent> pushContents; // 默认推送内容列表
        public boolean isRandom; // 是否随机选择推送内容
        /**
         * startTime, cdTime and expireTime are floats, so fractional values such as 0.5 are
         * allowed; this class does not apply any unit to them.
         */
        public float startTime; // 开始时间（天数或小时）
        public float cdTime; // 间隔时间（天数或小时）
        public float expireTime; // 过期时间（天数或小时）
        public boolean needRepeat; // 是否需要重复推送
        /**
         * Declared as Object so it can hold a String[], int[], List, other array, String or Gson
         * value; read it through getStandardTimePoints rather than casting it directly.
         */
        public Object timePoints; // 具体推送时间点（18:00格式）
        public Map<String, String> extraParams; // 额外参数

        // 提供一个方法来获取标准化的timePoints数组
        public String[] getStandardTimePoints() {
            // A missing value is treated as "use the defaults", not as "no time points": the
            // result is the five-entry default list, never an empty array.
            if (timePoints == null) {
                Log.w("LocalPush", "timePoints为null，返回默认值");
                return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
            }
            
            // The outer catch turns any unexpected exception in the branches below into the
            // default list, so the method never throws.
            try {
                Log.d("LocalPush", "timePoints实际类型: " + timePoints.getClass().getName());
                
                // 0. 检查字符串数组类型
                if (timePoints instanceof String[]) {
                    // Checked first because a String[] is also an Object[] and would otherwise
                    // take the array branch further down. The same array instance is returned, not
                    // a copy, and its entries are not checked or reformatted.
                    String[] timeStrings = (String[]) timePoints;
                    Log.d("LocalPush", "timePoints已经是字符串数组，无需转换: " + Arrays.toString(timeStrings));
                    return timeStrings;
                }
                
                // 1. 首先检查int[]类型
                if (timePoints instanceof int[]) {
                    try {
                        // Must run before the generic isArray branch: an int[] is not an Object[],
                        // so the cast there would fail and yield the defaults. Each hour becomes
                        // hour plus ":00", so {9, 18} gives {"9:00", "18:00"}; hours are not
                        // range-checked or zero-padded.
                        int[] intTimePoints = (int[]) timePoints;
                        if (intTimePoints.length == 0) {
                            Log.w("LocalPush", "int[]数组长度为0，返回空数组");
                            return new String[0];
                        }
                        
                        String[] result = new String[intTimePoints.length];
                        for (int i = 0; i < intTimePoints.length; i++) {
                            result[i] = intTimePoints[i] + ":00"; // 添加冒号，例如10 -> 10:00
                        }
                        Log.d("LocalPush", "已将int[]转换为String[]: " + Arrays.toString(result));
                        return result;
                    } catch (Exception e) {
                        Log.e("LocalPush", "处理int[]数组时出错: " + e.getMessage(), e);
                        return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                    }
                }
                
                // 2. 再检查List类型
                if (timePoints instanceof List) {
                    try {
                        // An empty list returns an empty array rather than the defaults, unlike a
                        // null timePoints.
                        List<?> listTimePoints = (List<?>) timePoints;
                        if (listTimePoints.isEmpty()) {
                            Log.w("LocalPush", "List为空");
                            return new String[0];
                        }
                        
                        String[] result = new String[listTimePoints.size()];
                        // Only decides whether the summary is logged as debug or warning; the
                        // array is returned either way, with every slot filled.
                        boolean allConverted = true;
                        
                        for (int i = 0; i < listTimePoints.size(); i++) {
                            Object item = listTimePoints.get(i);
                            // Example: the list [9, "18:30", 20.0, null] yields {"9:00", "18:30",
                            // "20:00", "12:00"}, with allConverted false because of the null.
                            if (item instanceof Integer) {
                                // 整数类型转换，例如10 -> 10:00
                                result[i] = item + ":00";
                            } else if (item instanceof String) {
                                // 字符串类型直接使用
                                result[i] = (String) item;
                            } else if (item instanceof Double && (Double) item % 1 == 0) {
                                // 整数值的浮点数转换，例如10.0 -> 10:00
                                result[i] = ((Double) item).intValue() + ":00";
                            } else if (item != null) {
                                // 其他类型转换为字符串
                                result[i] = item.toString();
                                // 如果已经是时间格式(含:)，则保持不变
                                if (!result[i].contains(":")) {
                                    // Numbers other than Integer and whole Double go through
                                    // toString. A Long 10 becomes "10:00", but a Double 10.5
                                    // becomes "10.5", which parseInt rejects. That value is kept
                                    // as "10.5" and allConverted turns false.
                                    try {
                                        // 尝试将数字转换为小时格式
                                        int hour = Integer.parseInt(result[i]);
                                        result[i] = hour + ":00";
                                    } catch (NumberFormatException e) {
                                        // 如果不是数字，保持原样
                                        Log.w("LocalPush", "无法解析为小时: " + result[i]);
                                        // The slot keeps the raw toString text; parsing failure
                                        // does not stop the loop.
                                        allConverted = false;
                                    }
                                }
                            } else {
                                // 处理null值
                                Log.w("LocalPush", "List中第" + i + "项为null");
                                // A null entry is replaced, not dropped, so the result always has
                                // the same length as the list.
                                result[i] = "12:00"; // 默认值为12:00
                                allConverted = false;
                            }
                        }
                        
                        // Both paths return the same result array; only the log level differs.
                        if (allConverted) {
                            Log.d("LocalPush", "已将List转换为String[]: " + Arrays.toString(result));
                        } else {
                            Log.w("LocalPush", "部分List项无法正确转换，使用最佳尝试: " + Arrays.toString(result));
                        }
                        return result;
                    } catch (Exception e) {
                        // A failure inside the List branch falls through to the default list below
                        // rather than reaching the outer catch.
                        Log.e("LocalPush", "处理List类型时出错: " + e.getMessage());
                        e.printStackTrace();
                    }
                    
                    // List处理失败时按无法识别的类型处理
                    Log.w("LocalPush", "无法识别的timePoints类型: " + 
                        (timePoints != null ? timePoints.getClass().getName() : "null") + "，使用默认值");
                    return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                }
                
                // 3. 检查是否Object[]数组，尝试转换为String[]
                if (timePoints.getClass().isArray()) {
                    try {
                        // Reached only for arrays that are neither String[] nor int[]. Other
                        // primitive arrays such as long[] or double[] fail this cast with
                        // ClassCastException and end in the default list.
                        Object[] objectArray = (Object[]) timePoints;
                        if (objectArray.length == 0) {
                            Log.w("LocalPush", "对象数组长度为0");
                            return new String[0];
                        }
                        
                        String[] stringArray = new String[objectArray.length];
                        for (int i = 0; i < objectArray.length; i++) {
                            Object item = objectArray[i];
                            if (item instanceof Integer) {
                                // Integer items get ":00" added, so 7 gives "7:00"; String items
                                // are copied unchanged.
                                stringArray[i] = objectArray[i] + ":00";
                            } else if (item instanceof String) {
                                stringArray[i] = (String) item;
                            } else if (item != null) {
                                // Other non-null items go through toString; a Long 21 gives
                                // "21:00", while text that is neither a time with ":" nor an
                                // integer is kept as it is.
                                stringArray[i] = item.toString();
                                if (!stringArray[i].contains(":")) {
                                    try {
                                        int hour = Integer.parseInt(stringArray[i]);
                                        stringArray[i] = hour + ":00";
                                    } catch (NumberFormatException e) {
                                        Log.w("LocalPush", "无法解析为小时: " + stringArray[i]);
                                    }
                                }
                            } else {
                                // Null elements become "12:00", matching the List branch, so the
                                // length of the result equals the array length.
                                stringArray[i] = "12:00"; // 默认值
                            }
                        }
                        Log.d("LocalPush", "已将Object[]转换为String[]: " + Arrays.toString(stringArray));
                        return stringArray;
                    } catch (ClassCastException e) {
                        Log.e("LocalPush", "无法将timePoints转换为Object[]数组: " + e.getMessage(), e);
                    } catch (Exception e) {
                        Log.e("LocalPush", "处理Object[]数组时出错: " + e.getMessage(), e);
                    }
                    
                    // 如果转换失败，返回默认值
                    return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                }
                
                // 4. 检查JSON字符串类型
                if (timePoints instanceof String) {
                    // Handles a value stored as one string, either bracketed like a JSON array or
                    // a single time or hour.
                    String jsonString = (String) timePoints;
                    Log.d("LocalPush", "检测到JSON字符串: " + jsonString);
                    
                    // 处理不同格式的JSON字符串
                    try {
                        // 如果是典型的JSON数组字符串
                        if (jsonString.startsWith("[") && jsonString.endsWith("]")) {
                            // 移除首尾的方括号
                            jsonString = jsonString.substring(1, jsonString.length() - 1);
                            // 检查是否为空数组
                            if (jsonString.trim().isEmpty()) {
                                // "[]" and "[ ]" both end here; instead of times, the result is a
                                // single marker entry the caller must recognise.
                                Log.w("LocalPush", "JSON字符串为空数组，返回立即推送标记");
                                return new String[]{"IMMEDIATE_PUSH"};
                            }
                            
                            // 分割字符串并处理每个元素
                            String[] tokens = jsonString.split(",");
                            // split drops trailing empty strings, so an input like "[,]" gives
                            // zero tokens and also returns the marker.
                            if (tokens.length == 0) {
                                Log.w("LocalPush", "JSON字符串解析后为空数组，返回立即推送标记");
                                return new String[]{"IMMEDIATE_PUSH"};
                            }
                            
                            // Example: "[\"8:30\", 12, \"20\"]" splits into three tokens and gives
                            // {"8:30", "12:00", "20:00"}.
                            String[] result = new String[tokens.length];
                            for (int i = 0; i < tokens.length; i++) {
                                String token = tokens[i].trim();
                                // 移除可能的引号
                                if (token.startsWith("\"") && token.endsWith("\"")) {
                                    // Only a quote pair at both ends is stripped; a token with a
                                    // single quote keeps it and then fails the integer parse.
                                    token = token.substring(1, token.length() - 1);
                                }
                                
                                // The split is a plain comma split, so commas inside quoted values
                                // would cut a token in two.
                                if (!token.contains(":")) {
                                    try {
                                        int hour = Integer.parseInt(token);
                                        result[i] = hour + ":00";
                                    } catch (NumberFormatException e) {
                                        Log.w("LocalPush", "JSON字符串中无法解析为小时: " + token);
                                        result[i] = token;
                                    }
                                } else {
                                    // Tokens that already contain ":" are kept without checking
                                    // that they are valid times.
                                    result[i] = token;
                                }
                            }
                            Log.d("LocalPush", "已将JSON字符串转换为String[]: " + Arrays.toString(result));
                            return result;
                        } 
                        // 如果是简单的字符串
                        else if (jsonString.contains(":")) {
                            // 已经是正确的时间格式
                            return new String[]{jsonString};
                        } 
                        // 如果是单个数字
                        else {
                            // Example: "19" gives {"19:00"}; a word such as "evening" cannot be
                            // parsed and yields the default list.
                            try {
                                int hour = Integer.parseInt(jsonString.trim());
                                return new String[]{hour + ":00"};
                            } catch (NumberFormatException e) {
                                Log.w("LocalPush", "无法将字符串解析为小时: " + jsonString);
                                // 返回默认值
                                return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                            }
                        }
                    } catch (Exception e) {
                        Log.e("LocalPush", "解析JSON字符串失败: " + e.getMessage(), e);
                    }
                    
                    // 如果转换失败，返回默认值
                    return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                }
                
                // 5. 检查是否Gson特殊类型
                if (timePoints.getClass().getName().contains("LazilyParsedNumber") || 
                    timePoints.getClass().getName().contains("JsonElement")) {
                    // Matched by class name text rather than instanceof, so this branch needs no
                    // compile-time reference to Gson types.
                    Log.w("LocalPush", "检测到Gson特殊类型: " + timePoints.getClass().getName());
                    
                    // 尝试转换
                    try {
                        // For a Gson number, toString gives its digits, so a value of 10 takes the
                        // single-number path below and returns {"10:00"}.
                        String timePointsStr = timePoints.toString();
                        if (timePointsStr == null || timePointsStr.isEmpty()) {
                            Log.w("LocalPush", "Gson特殊类型toString()为空");
                            return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"}; // 默认返回
                        }
                        
                        // 如果是JSON数组字符串
                        if (timePointsStr.contains("[") && timePointsStr.contains("]")) {
                            Log.d("LocalPush", "尝试解析Gson特殊类型JSON数组字符串: " + timePointsStr);
                            // 尝试手动解析
                            String numbers;
                            if (timePointsStr.indexOf('[') >= 0 && timePointsStr.lastIndexOf(']') >= 0) {
                                // Only the text between the first "[" and the last "]" is used;
                                // anything outside the brackets is ignored.
                                numbers = timePointsStr.substring(timePointsStr.indexOf('[') + 1, timePointsStr.lastIndexOf(']'));
                            } else {
                                numbers = timePointsStr.replace("[", "").replace("]", "");
                            }
                            
                            // 检查是否有数字
                            if (numbers.trim().isEmpty()) {
                                Log.w("LocalPush", "Gson特殊类型JSON数组内容为空");
                                return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"}; // 默认返回
                            }
                            
                            // Unlike the JSON string branch, an empty array here yields the
                            // default list, not the marker.
                            String[] parts = numbers.split(",");
                            if (parts.length == 0) {
                                Log.w("LocalPush", "Gson特殊类型JSON数组拆分后为空");
                                return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"}; // 默认返回
                            }
                            
                            String[] converted = new String[parts.length];
                            
                            for (int i = 0; i < parts.length; i++) {
                                String part = parts[i].trim();
                                // Empty parts are kept as "12:00", so "[8,,20]" gives {"8:00",
                                // "12:00", "20:00"}.
                                if (part.isEmpty()) {
                                    // 空字符串处理
                                    converted[i] = "12:00"; // 默认为中午12点
                                    continue;
                                }
                                
                                // 确保是时间格式
                                if (!part.contains(":")) {
                                    try {
                                        int hour = Integer.parseInt(part);
                                        // Parts that are not integers, such as "8.5", are kept
                                        // unchanged, as the JSON string branch does.
                                        converted[i] = hour + ":00";
                                    } catch (NumberFormatException e) {
                                        Log.w("LocalPush", "无法将Gson特殊类型项解析为小时: " + part);
                                        converted[i] = part; // 保持原样
                                    }
                                } else {
                                    converted[i] = part; // 已经是时间格式
                                }
                            }
                            Log.d("LocalPush", "从Gson特殊类型中提取的时间点: " + Arrays.toString(converted));
                            return converted;
                        } else if (timePointsStr.contains(":")) {
                            // 单个时间字符串
                            return new String[]{timePointsStr};
                        } else {
                            // 单个数字
                            try {
                                // A single non-numeric value with no ":" falls past this catch to
                                // the default list below.
                                int hour = Integer.parseInt(timePointsStr.trim());
                                return new String[]{hour + ":00"};
                            } catch (NumberFormatException e) {
                                Log.w("LocalPush", "无法将Gson特殊类型解析为小时: " + timePointsStr);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("LocalPush", "处理Gson特殊类型失败: " + e.getMessage(), e);
                    }
                    
                    // 转换失败，返回默认值
                    return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                }
                
                // 6. 无法识别的类型
                Log.w("LocalPush", "无法识别的timePoints类型: " + 
                    (timePoints != null ? timePoints.getClass().getName() : "null") + "，使用默认值");
                // Any other type, such as a Map or a Boolean, gets the default list.
                return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
                
            } catch (Exception e) {
                // Catches failures from any branch, including the type checks, and returns the
                // same default list.
                Log.e("LocalPush", "转换timePoints失败: " + e.getMessage(), e);
                return new String[]{"10:00", "12:00", "15:00", "19:00", "20:00"};
            }
        }
    }

    // 推送内容类
    public static class PushContent {
        /**
         * Private fields with plain getters and setters; nothing here validates them, and the
         * class sets no values of its own.
         */
        private String id;
        private String title;
        private String content;
        private String priority;
        /**
         * A primitive int, so weight is 0 when never set.
         */
        private int weight;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    /**
     * 初始化配置类
     */
    public static class Opt_init {
        public String topic;
        public boolean jpushDebug;
        /**
         * Typed as Object, so any shape is accepted and nothing in this class interprets it.
         */
        public Object basicBIInfo;
        // 本地推送配置
        public LocalPushConfig localPushConfig;
    }

    /**
     * 初始化返回结果
     */
    public static class Result_init {
        /**
         * Package-private fields: code outside this package cannot read them directly.
         */
        int status;
        Object data;

        /**
         * Leaves status at 0.
         */
        public Result_init(Object data) {
            this.data = data;
        }

        /**
         * Leaves data null; the two constructors set exactly one field each.
         */
        public Result_init(int status) {
            this.status = status;
        }
    }

    /**
     * 获取推送数据配置类
     */
    public static class Opt_getPushData {
    }

    /**
     * 获取推送数据返回结果
     */
    public static class Result_getPushData {
        /**
         * Holds push data as one string, or null if the caller passes null.
         */
        public String customData;

        public Result_getPushData(String customData) {
            this.customData = customData;
        }
    }

    /**
     * 订阅主题配置类
     */
    public static class Opt_subscribeTopic {
        /**
         * The topic to subscribe to; nothing here checks for null or empty values.
         */
        public String topicId;
    }

    /**
     * 订阅主题返回结果
     */
    public static class Result_subscribeTopic {
        /**
         * Uses a boxed Integer, so status can be null here, unlike the int status in
         * Result_deletePushToken.
         */
        public Integer status;

        public Result_subscribeTopic(Integer status) {
            this.status = status;
        }
    }

    /**
     * 取消订阅主题配置类
     */
    public static class Opt_unSubscribeTopic {
        public String topicId;
    }

    /**
     * 取消订阅主题返回结果
     */
    public static class Result_unSubscribeTopic {
        public Integer status;

        public Result_unSubscribeTopic(Integer status) {
            this.status = status;
        }
    }

    /**
     * 获取推送令牌配置类
     */
    public static class Opt_getPushToken {
    }

    /**
     * 获取推送令牌返回结果
     */
    public static class Result_getPushToken {
        /**
         * Holds whatever token string the caller passes to the constructor, null included.
         */
        public String pushToken;

        public Result_getPushToken(String pushToken) {
            this.pushToken = pushToken;
        }
    }

    /**
     * 删除推送令牌配置类
     */
    public static class Opt_deletePushToken {
    }

    /**
     * 删除推送令牌返回结果
     */
    public static class Result_deletePushToken {
        /**
         * A primitive int, so it can never be null, unlike the boxed status fields above.
         */
        public int status;

        public Result_deletePushToken(int status) {
            this.status = status;
        }
    }

    /**
     * 获取通知中心状态配置类
     */
    public static class Opt_getNotificationCenterStatus {
    }

    /**
     * 获取通知中心状态返回结果
     */
    public static class Result_getNotificationCenterStatus {
        /**
         * The single flag is set only through the constructor.
         */
        public boolean isEnabled;

        public Result_getNotificationCenterStatus(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }
    }

    /**
     * 开启通知中心配置类
     */
    public static class Opt_turnOnNotificationCenter {
    }

    /**
     * 开启通知中心返回结果
     */
    public static class Result_turnOnNotificationCenter {
        /**
         * Status here is a String, not a number as in the subscribe and token results.
         */
        public String status;

        public Result_turnOnNotificationCenter(String status) {
            this.status = status;
        }
    }

    /**
     * 关闭通知中心配置类
     */
    public static class Opt_turnOffNotificationCenter {
    }

    /**
     * 关闭通知中心返回结果
     */
    public static class Result_turnOffNotificationCenter {
        public String status;

        public Result_turnOffNotificationCenter(String status) {
            this.status = status;
        }
    }
    
    /**
     * 取消本地推送任务的配置类
     */
    public static class Opt_cancelLocalPushTask {
        /**
         * Identifies the local push task to cancel; its format is not defined in this class.
         */
        public String taskId;
    }
}
