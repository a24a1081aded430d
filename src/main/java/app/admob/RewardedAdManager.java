/*
 * Keeps one shared rewarded ad behind getInstance, loads it with code 2 in status messages and
 * shows it with itself as the reward listener. load replaces loadListener on every call, even
 * while a request is pending, so the most recent caller receives the outcome through LoadCallback.
 * isReady checks only whether an ad is held. The held ad is cleared when it appears, when it fails
 * to show and when a reward is earned, so each loaded ad is shown at most once.
 */
package app.admob;

import app.common.AdLog;
import app.common.StatusListener;
import app.common.ViewCallback;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager implements OnUserEarnedRewardListener {
    static String adUnitId = "ca-app-pub-0000000000000000/1111111111";

    /**
     * Cleared by both LoadCallback outcomes, which allows the next load to start a request.
     */
    private boolean loading = false;
    RewardedAd rewardedAd;

    StatusListener loadListener;
    ViewCallback showListener;

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        static final RewardedAdManager instance = new RewardedAdManager();
    }

    public boolean isReady() {
        return rewardedAd != null;
    }

    public void load(Context context, StatusListener listener) {
        // Assigned before the loading check, so a caller arriving during a pending request takes
        // over the notification.
        loadListener = listener;
        if(loading) {
            AdLog.log("AdmobRewardVideo", "isLoading");
            return;
        }
        loading = true;
        AdLog.log("AdmobRewardVideo", "request ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, adUnitId, adRequest, new LoadCallback());
    }

    /** Check ready first using {@link RewardedAdManager#isReady()}. */
    public void show(Activity activity, ViewCallback callback) {
        showListener = callback;
        if(isReady()) {
            // A new ShowCallback is attached for each show, and it reads showListener when its
            // events fire.
            rewardedAd.setFullScreenContentCallback(new ShowCallback());
            // Passing this makes onUserEarnedReward run when the user earns the reward.
            rewardedAd.show(activity, this);
            AdLog.log("AdmobRewardVideo", "show ad");
            return;
        }
        if(showListener != null) {
            showListener.onMessage(2, "Not ready");
        }
        AdLog.log("AdmobRewardVideo", "Not ready");
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        rewardedAd = null;
        if(showListener != null) {
            // For rewarded ads, onShow signals an earned reward; dismissal is reported separately
            // through onHide.
            showListener.onShow(2);
        }
        AdLog.log("AdmobRewardVideo", "onUserEarnedReward");
    }

    public class ShowCallback extends FullScreenContentCallback {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if(showListener != null) {
                showListener.onHide(2);
            }
            AdLog.log("AdmobRewardVideo", "onAdDismissedFullScreenContent");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            rewardedAd = null;
            if(showListener != null) {
                showListener.onMessage(2, adError.toString());
            }
            AdLog.log("AdmobRewardVideo", "onAdFailedToShowFullScreenContent");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Clearing here makes isReady false while the ad is still on screen.
            rewardedAd = null;
            AdLog.log("AdmobRewardVideo", "onAdShowedFullScreenContent");
        }
    }

    public class LoadCallback extends RewardedAdLoadCallback {
        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            loading = false;
            rewardedAd = ad;

            if(loadListener != null) {
                loadListener.onStatus(2, ad.getResponseInfo().toString());
            }

            AdLog.log("AdmobRewardVideo", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            loading = false;
            // The listener receives the full error's toString, not only its message.
            rewardedAd = null;

            if(loadListener != null) {
                loadListener.onError(2, loadAdError.toString());
            }

            AdLog.log("AdmobRewardVideo", "onAdFailedToLoad");
        }
    }
}
