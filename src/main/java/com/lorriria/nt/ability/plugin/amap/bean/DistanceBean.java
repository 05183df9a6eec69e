package com.lorriria.nt.ability.plugin.amap.bean;

/**
 * A straight-line distance in metres.
 */
public class DistanceBean {
    public float distance;

    public DistanceBean(float distance) {
        this.distance = distance;
    }
}
