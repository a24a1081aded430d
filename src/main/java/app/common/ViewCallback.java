package app.common;

/**
 * Show results of a full-screen ad. adType: 2 rewarded, 3 interstitial.
 */
public interface ViewCallback {
    void onShow(int adType);

    void onHide(int adType);

    void onMessage(int adType, String message);
}
