/*
 * Holds two fixed, in-memory catalogues of local push texts and hands them out by number. A static
 * block fills a daily list of 15 entries and a map from day keys 2 to 8 to lists of weekly
 * entries. This happens once, when the class is first initialised, and the two public lookups only
 * read these collections afterwards. The field initialisers sit above the static block, so both
 * collections already exist when it runs. getDailyNotification cycles through the daily list with
 * a modulo, and getWeeklyNotification picks the map's list for a day and returns the entry whose
 * own day equals it.
 */
package com.lorriria.nt.ability.plugin.push.localpush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送内容管理类，用于管理每日和每周的推送内容。
 */
public class NotificationContentManager {
    // 存储每日推送内容的列表
    private static final List<NotificationData> dailyNotifications = new ArrayList<>();
    // 存储每周推送内容的映射，key 为第几天，value 为对应天数的推送内容列表
    private static final Map<Integer, List<NotificationData>> weeklyNotifications = new HashMap<>();

    static {
        // 初始化每日推送内容
        initDailyNotifications();
        // 初始化每周推送内容
        initWeeklyNotifications();
    }

    /**
     * 初始化每日推送内容，将预设的每日推送内容添加到 dailyNotifications 列表中。
     */
    private static void initDailyNotifications() {
        // Daily entries use the four-argument constructor, so their day stays 0. Their order here
        // is the rotation order used by getDailyNotification: position 0 is id 1, and the last
        // position, 14, is id 15.
        dailyNotifications.add(new NotificationData(1, "day_1", "🎨麻将：一段艺术之旅！", "随着你前进，欣赏每一块陶瓷上的艺术品🖼"));
        dailyNotifications.add(new NotificationData(2, "day_2", "😴轻松入眠，无忧无虑！", "👀轻点屏幕，掌握奥秘！👀"));
        dailyNotifications.add(new NotificationData(3, "day_3", "通过麻将益智增强您的脑力！🧠！", "世界只有10%的玩家才能掌握的复杂谜题😍"));
        dailyNotifications.add(new NotificationData(4, "day_4", "免费清除！👀", "🎁完成每日任务即可领取！🎁"));
        dailyNotifications.add(new NotificationData(5, "day_5", "📊恭喜超越92%的玩家！", "🎯再玩1局即可刷新全球排名🌍"));
        dailyNotifications.add(new NotificationData(6, "day_6", "体力已满！🌕", "💆‍♂️仅需3分钟保持你的精神敏锐度！💆"));
        dailyNotifications.add(new NotificationData(7, "day_7", "解锁麻将智慧！🤩", "🤣沉浸在舒缓的麻将世界中，将压力抛在脑后🤣"));
        dailyNotifications.add(new NotificationData(8, "day_8", "摇钱树要满啦！💸", "💰海量金币、道具领不停！💰"));
        dailyNotifications.add(new NotificationData(9, "day_9", "3分钟清空焦虑！", "🀄舒缓麻将之旅，体验东方的神秘力量！🎴"));
        dailyNotifications.add(new NotificationData(10, "day_10", "🎐听！麻将碰撞的声音", "💆‍♂️给你的脑子来一场ASMR按摩💆"));
        dailyNotifications.add(new NotificationData(11, "day_11", "⏰限时24小时！", "🎯再玩1局即可刷新全球排名🌍"));
        dailyNotifications.add(new NotificationData(12, "day_12", "👯你的好友正在召唤你！", "🙋‍♂️你有一条来自麻将好友的消息🙋"));
        dailyNotifications.add(new NotificationData(13, "day_13", "🖼️青瓷牌堆成山啦！", "👉 轻点3分钟，领安逸舒服睡眠🕯️"));
        dailyNotifications.add(new NotificationData(14, "day_14", "🍃放松放松小贴士", "👀消除10张牌=做1次眼保健操👀"));
        dailyNotifications.add(new NotificationData(15, "day_15", "🛌睡前清空焦虑牌堆！", "💡 灯光已自动调至护眼模式🌓"));
    }

    /**
     * 初始化每周推送内容，将预设的每周推送内容添加到 weeklyNotifications 映射中。
     */
    private static void initWeeklyNotifications() {
        // Each weekly list holds one entry per week, with day values of key, key+7, key+14 and
        // key+21. Their ids are the key times 100 plus the week number, so key 2 holds ids 201 to
        // 204 for days 2, 9, 16 and 23.
        List<NotificationData> week2List = new ArrayList<>();
        week2List.add(new NotificationData(201, "weekly_2", "已经第二天啦！", "🌴 海量金币等你来领！ ❤️", 2));
        week2List.add(new NotificationData(202, "weekly_2", "已经第二天啦！", "🌴 海量金币等你来领！ ❤️", 9));
        week2List.add(new NotificationData(203, "weekly_2", "已经第二天啦！", "🌴 海量金币等你来领！ ❤️", 16));
        week2List.add(new NotificationData(204, "weekly_2", "已经第二天啦！", "🌴 海量金币等你来领！ ❤️", 23));
        weeklyNotifications.put(2, week2List);

        List<NotificationData> week3List = new ArrayList<>();
        week3List.add(new NotificationData(301, "weekly_3", "第三天成就达成！🚀", "😍丰厚专属好礼已送达！😍", 3));
        week3List.add(new NotificationData(302, "weekly_3", "第三天成就达成！🚀", "😍丰厚专属好礼已送达！😍", 10));
        week3List.add(new NotificationData(303, "weekly_3", "第三天成就达成！🚀", "😍丰厚专属好礼已送达！😍", 17));
        week3List.add(new NotificationData(304, "weekly_3", "第三天成就达成！🚀", "😍丰厚专属好礼已送达！😍", 24));
        weeklyNotifications.put(3, week3List);

        List<NotificationData> week4List = new ArrayList<>();
        week4List.add(new NotificationData(401, "weekly_4", "道具赠礼第四天！📌", "✨精美道具点击即领！✨", 4));
        week4List.add(new NotificationData(402, "weekly_4", "道具赠礼第四天！📌", "✨精美道具点击即领！✨", 11));
        week4List.add(new NotificationData(403, "weekly_4", "道具赠礼第四天！📌", "✨精美道具点击即领！✨", 18));
        week4List.add(new NotificationData(404, "weekly_4", "道具赠礼第四天！📌", "✨精美道具点击即领！✨", 25));
        weeklyNotifications.put(4, week4List);

        List<NotificationData> week5List = new ArrayList<>();
        week5List.add(new NotificationData(501, "weekly_5", "距离终极礼包还剩2天！🌼", "🌸领取道具轻松释放压力！🌸", 5));
        week5List.add(new NotificationData(502, "weekly_5", "距离终极礼包还剩2天！🌼", "🌸领取道具轻松释放压力！🌸", 12));
        week5List.add(new NotificationData(503, "weekly_5", "距离终极礼包还剩2天！🌼", "🌸领取道具轻松释放压力！🌸", 19));
        week5List.add(new NotificationData(504, "weekly_5", "距离终极礼包还剩2天！🌼", "🌸领取道具轻松释放压力！🌸", 26));
        weeklyNotifications.put(5, week5List);

        List<NotificationData> week6List = new ArrayList<>();
        week6List.add(new NotificationData(601, "weekly_6", "终极倒计时第六天！⏳", "👑距离【7日大礼包】仅剩1天👑", 6));
        week6List.add(new NotificationData(602, "weekly_6", "终极倒计时第六天！⏳", "👑距离【7日大礼包】仅剩1天👑", 13));
        week6List.add(new NotificationData(603, "weekly_6", "终极倒计时第六天！⏳", "👑距离【7日大礼包】仅剩1天👑", 20));
        week6List.add(new NotificationData(604, "weekly_6", "终极倒计时第六天！⏳", "👑距离【7日大礼包】仅剩1天👑", 27));
        weeklyNotifications.put(6, week6List);

        List<NotificationData> week7List = new ArrayList<>();
        week7List.add(new NotificationData(701, "weekly_7", "七日之约达成！🎉", "🌷恭喜你击败了全球99.9%的玩家🌷", 7));
        week7List.add(new NotificationData(702, "weekly_7", "七日之约达成！🎉", "🌷恭喜你击败了全球99.9%的玩家🌷", 14));
        week7List.add(new NotificationData(703, "weekly_7", "七日之约达成！🎉", "🌷恭喜你击败了全球99.9%的玩家🌷", 21));
        week7List.add(new NotificationData(704, "weekly_7", "七日之约达成！🎉", "🌷恭喜你击败了全球99.9%的玩家🌷", 28));
        weeklyNotifications.put(7, week7List);

        // The weekly_1 texts are stored under key 8, not 1, with ids 101 to 103 and only three
        // weeks: days 8, 15 and 22.
        List<NotificationData> week1List = new ArrayList<>();
        week1List.add(new NotificationData(101, "weekly_1", "第一天！🌞", "🎁快来领取你的专属奖励！🎁", 8));
        week1List.add(new NotificationData(102, "weekly_1", "第一天！🌞", "🎁快来领取你的专属奖励！🎁", 15));
        week1List.add(new NotificationData(103, "weekly_1", "第一天！🌞", "🎁快来领取你的专属奖励！🎁", 22));
        weeklyNotifications.put(8, week1List);
    }

    /**
     * 获取指定索引的每日推送内容。
     *
     * @param index 每日推送内容的索引，通过取模操作循环取用
     * @return 对应索引的每日推送数据
     */
    public static NotificationData getDailyNotification(int index) {
        // The modulo makes any non-negative index wrap around the 15 entries. For example, index
        // 16 gives 16 % 15 = 1, the second entry (id 2, day_2). A negative index gives a negative
        // remainder, and List.get then throws IndexOutOfBoundsException.
        return dailyNotifications.get(index % dailyNotifications.size());
    }

    /**
     * 获取第一个匹配天数的每周推送内容。
     *
     * @param day 第几天的每周推送
     * @return 匹配的第一个每周推送内容，如果未找到则返回 null
     */
    public static NotificationData getWeeklyNotification(int day) {
        // Only keys 2 to 8 exist, so a day such as 1, 9 or 15 finds no list and the method returns
        // null.
        List<NotificationData> notifications = weeklyNotifications.get(day);
        if (null == notifications || notifications.isEmpty()) {
            return null;
        }
        // In the list found under key d, the entries carry days d, d+7, d+14 and so on, so only
        // the first entry can match. For example, day 3 returns id 301 and day 8 returns id 101.
        for (NotificationData notification : notifications) {
            if (notification.getDay() == day) {
                return notification;
            }
        }
        // This is reached only when no entry's day equals the key. Every list built above starts
        // with an entry whose day is its key, so this does not occur for them.
        return null;
    }
}
