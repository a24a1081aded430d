package export;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.admob.AdmobManager;
import app.common.StatusListener;
import app.common.ViewCallback;

/**
 * The ads of the share screen: a rewarded ad that unlocks the watermark removal or HD, and an
 * interstitial before a 720p save. Reports each step as an {@link ExportState}.
 */
public class ExportManager {
    private final AdmobManager ads = new AdmobManager();
    private final MutableLiveData<ExportState> adLoadState = new MutableLiveData<>();
    private final MutableLiveData<ExportState> adShowState = new MutableLiveData<>();

    public ExportManager(Context context) {
    }

    public LiveData<ExportState> getAdLoadState() {
        return adLoadState;
    }

    public LiveData<ExportState> getAdShowState() {
        return adShowState;
    }

    /** Loads the interstitial ahead of the first save. */
    public void register(Activity activity) {
        reloadInterstitial(activity);
    }

    public void loadRewardAd(Activity activity) {
        adLoadState.setValue(new ExportState(1, 2));
        ads.loadRewarded(activity, new StatusListener() {
            @Override
            public void onStatus(int adType, String message) {
                adLoadState.postValue(new ExportState(2, adType));
            }

            @Override
            public void onError(int adType, String message) {
                adLoadState.postValue(new ExportState(3, adType));
            }
        });
    }

    public void reloadRewardAd(Context context) {
        ads.loadRewarded(context, null);
    }

    public void reloadInterstitial(Context context) {
        ads.loadInterstitial(context, null);
    }

    public void showRewardAd(Activity activity) {
        if (!ads.showRewarded(activity, showCallback)) {
            adShowState.setValue(new ExportState(3, 2));
        }
    }

    /** Shows the interstitial when one is loaded; false when there is none to show. */
    public Boolean showInterstitial(AppCompatActivity activity) {
        return ads.showInterstitial(activity, showCallback);
    }

    private final ViewCallback showCallback = new ViewCallback() {
        @Override
        public void onMessage(int type, String message) {
            adShowState.postValue(new ExportState(3, type));
        }

        @Override
        public void onShow(int type) {
            // The rewarded ad reports its reward here.
            adShowState.postValue(new ExportState(type == 2 ? 2 : 1, type));
        }

        @Override
        public void onHide(int type) {
            // The interstitial reports its closing here.
            adShowState.postValue(new ExportState(type == 3 ? 2 : 1, type));
        }
    };
}
