/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  engine creation profile.
 */
package im.zego.zegoexpress.entity;

import android.app.Application;

import im.zego.zegoexpress.constants.ZegoScenario;

public class ZegoEngineProfile {
    public long appID;
    public String appSign;
    public ZegoScenario scenario;
    public Application application;
}
