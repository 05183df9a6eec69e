/*
 * Builds Opt_localPush task configurations for trying out local push scheduling. It switches
 * between a short test profile and a longer production profile according to
 * LocalPushTaskManager.TEST_MODE. createTestTask holds both profiles, and createTestTasks repeats
 * it with alternating order flags. The quick-interval and one-time builders give special test
 * setups but fall back to a sequential createTestTask outside test mode. Each task built gets an
 * empty pushContents list.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import android.util.Log;

import com.lorriria.nt.ability.plugin.push.Plugin_push;

import java.util.ArrayList;
import java.util.List;

public class TestPushData {
    private static final String TAG = "TestPushData";

    // 测试环境默认时间点
    private static final String[] DEFAULT_TEST_TIMEPOINTS = {
        "0:30", "1:00", "1:30", "2:00", "3:00"
    };

    // 正式环境默认时间点
    private static final String[] DEFAULT_PROD_TIMEPOINTS = {
        "9:00", "12:00", "18:00", "21:00"  // 4个时间点
    };

    // 默认测试参数
    private static final float DEFAULT_CD_TIME = 1f;         // 1分钟CD

    // 正式环境参数
    private static final float PROD_START_TIME = 1f;         // 1小时后开始
    private static final float PROD_CD_TIME = 6f;            // 6小时CD
    private static final float PROD_EXPIRE_TIME = 168f;      // 7天后过期

    // 创建默认测试任务
    public static Plugin_push.Opt_localPush createTestTask(boolean isRandom) {
        Plugin_push.Opt_localPush pushTask = new Plugin_push.Opt_localPush();
        
        if (LocalPushTaskManager.TEST_MODE) {
            // 测试环境参数
            pushTask.timePoints = DEFAULT_TEST_TIMEPOINTS;
            pushTask.startTime = 0;   // 立即开始
            pushTask.expireTime = 5; // 持续5分钟
            pushTask.cdTime = DEFAULT_CD_TIME; // 1分钟CD
        } else {
            // 正式环境参数
            pushTask.timePoints = DEFAULT_PROD_TIMEPOINTS;
            pushTask.startTime = PROD_START_TIME;
            pushTask.expireTime = PROD_EXPIRE_TIME;
            pushTask.cdTime = PROD_CD_TIME;
        }
        
        pushTask.isRandom = isRandom;
        
        // 创建测试内容
        pushTask.pushContents = createTestContents(10);
        
        // The label follows TEST_MODE, minutes for the test profile and hours for the production
        // one, and is used only in the log line below.
        String timeUnit = LocalPushTaskManager.TEST_MODE ? "分钟" : "小时";
        // Values are cast to int because %d cannot format a float; this also truncates fractions,
        // so a cdTime of 1.5 would log as 1.
        Log.d(TAG, String.format("创建测试任务: 开始=%d%s后, 过期=%d%s后, CD=%d%s, 内容=%d条, 随机=%b",
            (int)pushTask.startTime, timeUnit,
            (int)pushTask.expireTime, timeUnit,
            (int)pushTask.cdTime, timeUnit,
            pushTask.pushContents.size(),
            pushTask.isRandom
        ));
        
        return pushTask;
    }

    // 创建多个测试任务
    public static List<Plugin_push.Opt_localPush> createTestTasks(int count) {
        List<Plugin_push.Opt_localPush> tasks = new ArrayList<>();
        
        for (int i = 0; i < count; i++) {
            // 交替创建顺序和随机任务
            boolean isRandom = (i % 2 == 1);
            tasks.add(createTestTask(isRandom));
        }
        
        Log.d(TAG, "创建了 " + count + " 个测试任务");
        return tasks;
    }

    // 创建测试内容（当前返回空列表）
    private static List<Plugin_push.PushContent> createTestContents(int count) {
        List<Plugin_push.PushContent> contents = new ArrayList<>();

        return contents;
    }

    // 创建快速间隔测试任务（每30秒一次）
    public static Plugin_push.Opt_localPush createQuickIntervalTask() {
        if (!LocalPushTaskManager.TEST_MODE) {
            Log.w(TAG, "创建快速间隔任务只能在测试模式下使用");
            // Outside test mode the caller gets the production profile in sequential order instead
            // of the quick setup.
            return createTestTask(false);
        }
        
        Plugin_push.Opt_localPush pushTask = new Plugin_push.Opt_localPush();
        
        // 设置非常密集的时间点（每30秒一个）
        pushTask.timePoints = new String[]{
            "0:30", "1:00", "1:30", "2:00", "2:30", "3:00"
        };
        
        pushTask.startTime = 0;      // 立即开始
        pushTask.expireTime = 5;     // 持续5分钟
        pushTask.cdTime = 0;         // 无CD限制
        pushTask.isRandom = false;   // 顺序执行
        pushTask.pushContents = createTestContents(5);
        
        Log.d(TAG, "创建快速间隔任务：每30秒触发一次，持续5分钟");
        return pushTask;
    }

    // 创建单次任务（用于精确测试）
    public static Plugin_push.Opt_localPush createOneTimeTask(int minutesLater) {
        // Outside test mode the requested minute is ignored and the sequential production profile
        // is returned.
        if (!LocalPushTaskManager.TEST_MODE) {
            Log.w(TAG, "创建单次任务只能在测试模式下使用");
            return createTestTask(false);
        }
        
        Plugin_push.Opt_localPush pushTask = new Plugin_push.Opt_localPush();
        
        // 设置一个精确的时间点
        pushTask.timePoints = new String[]{minutesLater + ":00"};
        pushTask.startTime = 0;        // 立即生效
        // Example: minutesLater 5 gives the single time point "5:00", expireTime 6 and cdTime
        // 1000.
        pushTask.expireTime = minutesLater + 1;  // 刚好过期
        pushTask.cdTime = 1000;        // 超大CD，确保只执行一次
        pushTask.isRandom = false;
        pushTask.pushContents = createTestContents(1);
        
        Log.d(TAG, "创建单次任务：将在 " + minutesLater + " 分钟后触发一次");
        return pushTask;
    }
}
