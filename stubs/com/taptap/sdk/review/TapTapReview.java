// Stand-in for the TapTap SDK's review page (com.taptap.sdk.review), not served by the registry:
// there is no TapTap client here, so opening the review page shows nothing.
package com.taptap.sdk.review;

public class TapTapReview {
    public static void openReview() {
    }
}
