/*
 * Tracks first launch in preferences. The first setFirstStart call only sets a counter to 1, and
 * the second turns the First_Start flag false. getFirstStart therefore stays true until
 * setFirstStart has run twice, for example over two launches if it is called once per launch.
 */
package com.lorriria.driverlibrary.util;

import com.lorriria.util.SPUtil;
import android.content.Context;
import android.util.Log;

/**
 * Describe: 记录第一次启动状态（用于线上包判断是否新用户）
 */
public class FirstStartUtil {

    public static String firstStart = "First_Start";
    public static String firstStart_num = "First_Start_num";

    public static void setFirstStart(Context context){
        Log.e("FirstStart", "" + SPUtil.getInstance(context).getBoolean(firstStart,true));
        if(SPUtil.getInstance(context).getInt(firstStart_num,0) == 0){
            SPUtil.getInstance(context).putInt(firstStart_num,1);
        }else{
            if(SPUtil.getInstance(context).getBoolean(firstStart, true)){
                SPUtil.getInstance(context).putBoolean(firstStart, false);
            }
        }
    }

    public static boolean getFirstStart(Context context){
        Log.e("FirstStart", "" + SPUtil.getInstance(context).getBoolean(firstStart,true));
        return SPUtil.getInstance(context).getBoolean(firstStart, true);
    }

}
