// Stand-in for Play In-App Review (com.google.android.play.core.review), not served by the
// registry: the token of one review flow.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
