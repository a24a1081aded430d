// Stand-in for Play In-App Review (com.google.android.play.core.review, not served by a reachable
// registry): there is no Play Store to show a review, so requesting a review flow fails.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
