package com.lorriria.nt.ability.plugin.report.bean;

/**
 * An ad impression reported to the Gravity engine.
 */
public class GravityAdInfo {
    public String adUnionType;
    public String adPlacementId;
    public String adSourceId;
    public String adType;
    public String adnType;
    public double ecpm;
}
