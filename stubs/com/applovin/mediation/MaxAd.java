// Stand-in for the AppLovin SDK (com.applovin), not served by the registry: plain, no ads are served.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
