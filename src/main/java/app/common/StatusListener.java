package app.common;

/**
 * Load results of an ad. adType: 1 banner, 2 rewarded, 3 interstitial. A banner reports through
 * onLoaded / onFailed, which hand on to onStatus / onError.
 */
public interface StatusListener {
    void onStatus(int adType, String message);

    void onError(int adType, String message);

    default void onLoaded(int adType, String message) {
        onStatus(adType, message);
    }

    default void onFailed(int adType, String message) {
        onError(adType, message);
    }
}
