// Stand-in for Unity LevelPlay mediation (ironSource, com.unity3d.mediation), not served by the registry:
// what a filled ad says about itself.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String placementName;
    private final String adNetwork;
    private final double revenue;

    public LevelPlayAdInfo(String adUnitId, String placementName, String adNetwork, double revenue) {
        this.adUnitId = adUnitId;
        this.placementName = placementName;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public double getRevenue() {
        return revenue;
    }
}
