package com.lorriria.nt.ability.plugin.game;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.util.DeviceUtil;

import java.io.Serializable;

/**
 * 设备信息的bean类
 */
public class EquipmentInfoBean implements Serializable {
    //设备型号
    public String equipmentModel;
    //设备品牌
    public String equipmentBrand;
    //系统类型
    public String os = "android";
    //设备id
    public String deviceId;
    //推送的deviceId
    public String pushDeviceId;
    //操作系统版本号
    public String osVersion;
    //CPU类型
    public String cpuType;
    //RAM
    public String ram;
    //屏幕高像素
    public int screenHeight;
    //屏幕宽像素
    public int screenWidth;
    //网络类型
    public String netWorkType;

    /**
     * 收集设备信息并转为json串
     *
     * @param context 上下文
     * @return json串
     */
    public static String getEuipmentInfo(Context context) {
        // Fields not set below stay null; Gson omits null fields by default, so pushDeviceId is
        // never in the JSON, and deviceId is absent when no callback is set.
        EquipmentInfoBean infoBean = new EquipmentInfoBean();
        //设备型号
        infoBean.equipmentModel = android.os.Build.MODEL;
        //设备品牌
        infoBean.equipmentBrand = android.os.Build.BRAND;
        //设备id
        if (PluginMgr.getInstance().onDeviceCallback != null) {
            // Only filled when a device callback is registered, like FlowBundle.
            infoBean.deviceId = PluginMgr.getInstance().onDeviceCallback.result();
        }
        //操作系统版本号
        infoBean.osVersion = Build.VERSION.RELEASE;
        //CPU类型
        infoBean.cpuType = Build.CPU_ABI;
        //RAM
        infoBean.ram = DeviceUtil.getDeviceRam(context);
        //屏幕高像素
        infoBean.screenHeight = DeviceUtil.deviceHeight(context);
        //屏幕宽像素
        infoBean.screenWidth = DeviceUtil.deviceWidth(context);
        //网络类型
        infoBean.netWorkType = DeviceUtil.getDeviceNetworkType(context);

        // Screen sizes are ints, so they are always written, as 0 if unset.
        Gson gson = new Gson();
        return gson.toJson(infoBean);
    }

}
