/*
 * Decides whether to ask for an in-app Play review and runs that flow. requestReview checks
 * canShowReview, then asks Play for ReviewInfo asynchronously. On success it launches the review
 * flow, and when that flow completes it records the prompt and bumps the pop count. Every gate
 * uses SettingsPrefs values and the current network state.
 */
package app.review;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.SelneTix.tools.Logger;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.feature.SettingsPrefs;
import com.SelneTix.tools.NetworkUtils;

public class ReviewPrompter {

    public static boolean canShowReview(Context context) {
        // 已经评论过app且评论次数超过3次
        if (SettingsPrefs.isReviewed() && SettingsPrefs.getReviewPopCount() > 3) {
            return false;
        }

        // 距首次启动不超过一天
        if (System.currentTimeMillis() - SettingsPrefs.getAppRunFirstTime() <= DateUtils.DAY_IN_MILLIS) {
            return false;
        }

        // 导出保存次数至少三次
        if (SettingsPrefs.getSaveCount() < 3) {
            return false;
        }

        // 网络可用
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }

        return true;
    }

    /**
     * Runs on completion whether or not the flow succeeded, because the task is never inspected.
     * Each completed launch therefore adds one to the count.
     */
    private static void onReviewShown(Task<Void> task) {
        SettingsPrefs.markReviewed();
        SettingsPrefs.incrementReviewPopCount();
        Logger.logDebug("DIYdev", "review shown");;
    }

    /**
     * When the request succeeds but the ReviewInfo is null, nothing happens. When it fails, only
     * the exception message is logged.
     */
    private static void onReviewInfoReady(ReviewManager reviewManager, Activity activity, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            if (reviewInfo != null) {
                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(taskTmp -> {
                    onReviewShown(taskTmp);
                });
            }
        } else {
            if (task.getException() != null) {
                Logger.logDebug("DIYdev", task.getException().getMessage());
            }
        }
    }

    /**
     * The Activity is needed both for the eligibility check and later to launch the flow from the
     * async callback.
     */
    public static void requestReview(Activity activity) {
        if (!canShowReview(activity)) {
            return;
        }
        Logger.logDebug("DIYdev", "reviewApp");
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            onReviewInfoReady(manager, activity, task);
        });
    }
}
