// Stand-in for Facebook Audience Network (com.facebook.ads), not served by the registry: plain, no ads are served.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
