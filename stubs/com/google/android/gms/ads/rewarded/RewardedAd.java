// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not served by the registry: plain, no ads are served.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAd {
}
