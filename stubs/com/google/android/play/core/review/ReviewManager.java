// Stand-in for Play In-App Review (com.google.android.play.core.review, not served by a reachable
// registry): there is no Play Store to show a review, so requesting a review flow fails.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
