/*
 * Sends requests to the video app's backend and to a secondary SDK service, all through static
 * methods. fetchConfig hands the config to its caller and then runs updateCachedVersions. That
 * method compares each version in the config with the version stored under the "record"
 * preferences, using keys formatted per language. It refetches feature, template, look and popup
 * data when a version differs or the cached file is missing, and each of those fetches stores its
 * new version and raw JSON only after the response passes validation. The other methods post push
 * tokens, feedback, AppsFlyer ids and subscription queries to the address from getServerUrl.
 */
package app.server;

import app.api.SdkInitializer;
import callback.ResultCallback;
import app.config.AppPaths;
import app.config.HttpRequestsKt;
import app.config.PathConfig;
import app.config.PrefHelper;
import app.config.ServerAddress;
import app.makeup3.LookCategoryCache;
import app.makeup4.FeatureRepository;
import app.makeup4.TemplateRepository;
import app.popup.PopupVideoManager;
import app.router.Router;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.Md5Utils;
import com.SelneTix.tools.UuidFormatUtils;
import com.arcsoft.perfect365.common.beans.CommonResult;
import com.arcsoft.perfect365.common.JsonCallback;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.popupvideo.bean.PopupVideoData;
import com.jalsario.video.feature.server.bean.APIFeedbackParam;
import com.jalsario.video.feature.server.bean.AppsflyerParam;
import com.jalsario.video.feature.server.bean.GetSubScriptionParam;
import com.jalsario.video.feature.server.bean.PushTokenParam;
import com.jalsario.video.feature.server.bean.VerifySubscriptionParam;
import com.jalsario.video.feature.server.respnse.Config;
import com.jalsario.video.feature.server.respnse.FeatureCategory;
import com.jalsario.video.feature.server.respnse.LookCategory;
import com.jalsario.video.feature.server.respnse.SubscriptionRecordResponse;
import com.jalsario.video.feature.server.respnse.TemplateData;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.PostStringRequest;

import sdk.AppsFlyerProvider;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

public class VideoServerApi {

    /**
     * Both values are read from AppPaths once, when the class is first loaded, and stay fixed for
     * the life of the process.
     */
    public static final String appId = AppPaths.INSTANCE.getGuestYs();
    public static final String appSecret = AppPaths.INSTANCE.getGuestMm();

    public static void fetchMelriVanList() {
        try {
            // Any exception while getting the service or fetching is swallowed, so a missing
            // service cannot crash the caller. The listener does nothing and returns null.
            SdkInitializer.INSTANCE.getSecondaryService().getMelriVanList((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Like each group fetch up to fetchOverlayGroup, this only starts the request, and the caller
     * gets no result or error signal back.
     */
    public static void fetchAnimationStickerGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getAnimationStickerGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    public static void fetchAnimationsGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getAnimationsGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    public static void fetchBackgrounds() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getBackgrounds((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    public static void fetchFiltersGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getFiltersGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    public static void fetchFontsGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getFontsGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    public static void fetchFramesGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getFramesGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    public static void fetchOverlayGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getOverlayGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Fetches only the preset list and the text style and texture groups; the other public fetch
     * methods must be called on their own.
     */
    public static void fetchPresetAndTextGroups() {
        // The three requests are started one after another, but each helper catches its own
        // exception, so a failure in one does not stop the later ones.
        fetchPresetList();
        fetchTextStyleGroup();
        fetchTextTextureGroup();
    }

    private static void fetchPresetList() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getPresetList((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    private static void fetchTextStyleGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getTextStyleGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }

    private static void fetchTextTextureGroup() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getTextTextureGroup((code, message, contentResponse) -> null);
        } catch (Exception ignored) {

        }
    }
    /**
     * 监测配置版本号是否发生变化
     * @param latestVer 最新版本号
     * @param savedVer 已保存的版本号
     * @return 版本号是否发生变化
     */
    private static boolean isVersionChanged(String latestVer, String savedVer) {
        // An empty saved version counts as changed, so data never stored is always fetched. The
        // match ignores case, so saved "v3" against latest "V3" gives false. A null latestVer
        // makes equalsIgnoreCase return false and so also counts as changed.
        return TextUtils.isEmpty(savedVer) || !savedVer.equalsIgnoreCase(latestVer);
    }
    /**
     * 监测配置版本号是否发生变化，或缓存文件是否缺失
     * @param latestVer 最新版本号
     * @param savedVer 已保存的版本号
     * @param filePath 缓存文件路径
     */
    private static boolean needsRefresh(String latestVer, String savedVer, String filePath) {

        // A version change alone forces a refresh. For example, saved "5" with latest "6" returns
        // true before the file is looked at.
        boolean hasNewVer = isVersionChanged(latestVer, savedVer);
        if (hasNewVer) {
            return true;
        }

        // With matching versions, a refresh is still needed when the cache file was deleted. An
        // empty path skips this file check and returns false.
        if (!TextUtils.isEmpty(filePath)) {
            return !FileUtil.exists(filePath);
        }

        return false;
    }

    /**
     * 获取原始链接
     * @param url 短链接
     * @param callback 回调
     */
    public static void resolveOriginLink(String url, ResultCallback<String> callback) {
        // The short-link endpoint is passed through ServerAddress.of, the same way getServerUrl
        // resolves the backend addresses.
        String shortUrl = ServerAddress.of("https://shortlink.sample-video.example/link/origin");
        String urlKey = "YOUR_SHORTLINK_KEY";
        // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes in the
        // url, so the link cannot break the JSON body.
        String postParams = "{\"link\": " + JSONObject.quote(url) + "}";
        String postUrl = shortUrl + "?key=" + urlKey;

        // The MD5 of the link is passed as the second argument. The request id is the current time
        // cast to int, which truncates the long, and the callbacks below do not use it.
        new PostStringRequest(postUrl, Md5Utils.md5(url), null, null, postParams,
                MediaType.parse("application/json;charset=utf-8"), (int) System.currentTimeMillis(), null)
                .build()
                .execute(new Callback<String>() {
                    @Override
                    public String parseNetworkResponse(Response response, int id) {
                        // Every failure path in this method returns "": no body, a non-2xx status,
                        // a missing "originLink" field, or a parse exception. onResponse then
                        // passes that "" on, so the caller must treat an empty string as "no
                        // link".
                        if (response == null || response.body() == null || !response.isSuccessful()) {
                            return "";
                        }

                        try {
                            String result = response.body().string();
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject linkObj = new JSONObject(result);
                                if (linkObj.has("originLink")) {
                                    return linkObj.getString("originLink");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return "";
                    }

                    @Override
                    public void onError(int id, int statusCode, String error) {
                        // Transport errors also reach the callback as "", so the caller sees the
                        // same value for every kind of failure.
                        if (callback != null) {
                            callback.accept("");
                        }
                    }

                    @Override
                    public void onResponse(String link, int id) {
                        if (callback != null) {
                            callback.accept(link);
                        }
                    }
                });
    }

    public static void uploadPushToken(String pushToken, String pushExtId, JsonCallback<CommonResult> callback) {
        PushTokenParam param = new PushTokenParam(pushToken, pushExtId);
        // The token and its extra id are wrapped in a PushTokenParam and posted, and the caller's
        // callback receives the result directly.
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 50010, param, callback);
    }

    public static void fetchConfig(ResultCallback<Config> callback) {
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 30002, "{}", new JsonCallback<Config>() {
            @Override
            public void onError(int code, String message) {
                // super.onError runs first, so the base JsonCallback's own error handling is kept
                // before the caller is told null.
                super.onError(code, message);
                if (callback != null) {
                    callback.accept(null);
                }
            }

            @Override
            public void onResult(Config result, @Nullable String originResult) {
                // A null body or null data gives the caller null and returns early, so
                // updateCachedVersions does not run and no cached data is refreshed on this pass.
                if (result == null || result.data == null) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                    return;
                }

                // The caller receives the config before the debug file is written and before the
                // other data refreshes start, so it cannot rely on those caches being updated yet.
                if (callback != null) {
                    callback.accept(result);
                }

                // The raw config JSON is written to the language-formatted config path only
                // outside production.
                if (!AppPaths.INSTANCE.isProduction()) {
                    if (!TextUtils.isEmpty(originResult)) {
                        String configPath = PathConfig.configFileFormat;
                        configPath = UuidFormatUtils.formatWithLanguage(configPath);
                        FileUtil.writeString(configPath, originResult);
                    }
                }

                // The version checks run after the caller's callback, so every fetch they trigger
                // starts once the caller has already been given the config.
                updateCachedVersions(result);
            }
        });
    }

    /**
     * 根据配置版本号按需重新获取缓存数据
     * @param result 配置数据
     */
    private static void updateCachedVersions(Config result) {
        // This repeats the null guard from fetchConfig so the method also stays safe if it is
        // called directly with a partial config.
        if (result == null || result.data == null) {
            return;
        }

        // 更新素材
        String savedFeatureVer = PrefHelper.getString(VideoApplication.getInstance(), "record", UuidFormatUtils.formatWithLanguage("feature_version"), "");
        // Each block passes a null callback, so these fetches only update the stored version and
        // cache file. For example, saved feature version "12" against config value "13" triggers
        // fetchFeatureCategory. Matching "13" triggers it only when the feature file is missing.
        if (needsRefresh(result.data.VideoLookTemplateWithCategory, savedFeatureVer, UuidFormatUtils.formatWithLanguage(PathConfig.featureFileFormat))) {
            fetchFeatureCategory(null);
        }
        // 更新模板
        String savedTemplateVer = PrefHelper.getString(VideoApplication.getInstance(), "record", UuidFormatUtils.formatWithLanguage("template_version"), "");
        if (needsRefresh(result.data.VideoLookTemplate, savedTemplateVer, UuidFormatUtils.formatWithLanguage(PathConfig.templateFileFormat))) {
            fetchTemplate(null);
        }
        // 更新风格
        String savedLookVer = PrefHelper.getString(VideoApplication.getInstance(), "record", UuidFormatUtils.formatWithLanguage("look_version"), "");
        if (needsRefresh(result.data.VideoSystemLooks, savedLookVer, UuidFormatUtils.formatWithLanguage(PathConfig.lookFileFormat))) {
            fetchLookCategory(null);
        }
        //更新弹窗
        String saveVideoVersion =  PrefHelper.getString(VideoApplication.getInstance(),"record", UuidFormatUtils.formatWithLanguage("popup_video_version"),"");
        // The popup check works like the three above, and a successful popup fetch also replaces
        // the data held by PopupVideoManager.
        if (needsRefresh(result.data.VideoPopupVideo,saveVideoVersion,UuidFormatUtils.formatWithLanguage(PathConfig.popupVideoFileFormat))) {
            fetchPopupVideo(null);
        }
    }

    public static void fetchFeatureCategory(ResultCallback<FeatureCategory> callback) {
        // Validation happens before anything is stored. An invalid response leaves the saved
        // version untouched, so the next updateCachedVersions pass requests it again.
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 40012, "{}", new JsonCallback<FeatureCategory>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (callback != null) {
                    callback.accept(null);
                }
            }

            @Override
            public void onResult(@Nullable FeatureCategory result, @Nullable String originResult) {
                // An invalid result gives the caller null and skips both the preference write and
                // the file write.
                if (!FeatureRepository.hasValidResult(result)) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                    return;
                }

                if (callback != null) {
                    callback.accept(result);
                }

                // The version is saved before the file is written. If the write fails,
                // needsRefresh still sees the missing file and refetches on the next config check.
                PrefHelper.setString(VideoApplication.getInstance(), "record", UuidFormatUtils.formatWithLanguage("feature_version"), result.data.configVersion);
                String path = PathConfig.featureFileFormat;
                path = UuidFormatUtils.formatWithLanguage(path);
                FileUtil.writeString(path, originResult);
            }
        });
    }

    public static void fetchLookCategory(ResultCallback<LookCategory> callback) {
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 30008, "{}", new JsonCallback<LookCategory>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (callback != null) {
                    callback.accept(null);
                }
            }

            @Override
            public void onResult(@Nullable LookCategory lookCategory, @Nullable String originResult) {
                // This follows the same validate, notify, then cache order as
                // fetchFeatureCategory, with the look version and look file.
                if (!LookCategoryCache.hasValidData(lookCategory)) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                    return;
                }

                if (callback != null) {
                    callback.accept(lookCategory);
                }

                PrefHelper.setString(VideoApplication.getInstance(), "record", UuidFormatUtils.formatWithLanguage("look_version"), lookCategory.data.configVersion);
                String path = PathConfig.lookFileFormat;
                path = UuidFormatUtils.formatWithLanguage(path);
                FileUtil.writeString(path, originResult);
            }
        });
    }

    public static void fetchPopupVideo(ResultCallback<PopupVideoData> callback) {
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 30009, "{}", new JsonCallback<PopupVideoData>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (callback != null) {
                    callback.accept(null);
                }
            }
            @Override
            public void onResult(@Nullable PopupVideoData popupVideoData, @Nullable String originResult) {
                // An invalid popup response leaves both the cache and the data already held by
                // PopupVideoManager unchanged.
                if (!PopupVideoManager.isValid(popupVideoData)) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.accept(popupVideoData);
                }
                PrefHelper.setString(VideoApplication.getInstance(), "record", UuidFormatUtils.formatWithLanguage("popup_video_version"), popupVideoData.data.configVersion);
                String path = PathConfig.popupVideoFileFormat;
                path = UuidFormatUtils.formatWithLanguage(path);
                FileUtil.writeString(path, originResult);
                // After caching, the manager is handed the fresh data so popups in the current
                // session use it without reading the file back.
                PopupVideoManager.getInstance().setData(popupVideoData);
            }
        });
    }

    public static void fetchTemplate(ResultCallback<TemplateData> callback) {
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 40010, "{}", new JsonCallback<TemplateData>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (callback != null) {
                    callback.accept(null);
                }
            }

            @Override
            public void onResult(@Nullable TemplateData result, @Nullable String originResult) {
                // This follows the same order as the other cached fetches. Only data that passes
                // hasTemplateData updates the template version and file.
                if (!TemplateRepository.hasTemplateData(result)) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                    return;
                }

                if (callback != null) {
                    callback.accept(result);
                }

                PrefHelper.setString(VideoApplication.getInstance(), "record", UuidFormatUtils.formatWithLanguage("template_version"), result.data.configVersion);
                String path = PathConfig.templateFileFormat;
                path = UuidFormatUtils.formatWithLanguage(path);
                FileUtil.writeString(path, originResult);
            }
        });
    }

    public static void sendFeedback(int feedbackType, String message, String email, String paidState, JsonCallback<CommonResult> callback) {
        int userPurchasedIAP;
        APIFeedbackParam.InfoBean info = new APIFeedbackParam.InfoBean();
        // userPurchasedIAP is always sent as 0 here. paidState is sent in subscriptionState, and
        // only when it is not empty.
        userPurchasedIAP = 0;
        info.setUserPurchasedIAP(userPurchasedIAP);
        if (!TextUtils.isEmpty(paidState)) {
            info.setSubscriptionState(paidState);
        }
        APIFeedbackParam param = new APIFeedbackParam(feedbackType, message, email, info);

        // The feedback result goes straight to the caller's callback, so errors follow that
        // callback's own handling.
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 50012, param, callback);
    }

    public static void reportAppsFlyerId(Context context, ResultCallback<Boolean> callback) {
        // The AppsFlyer provider comes from the Router by path. If it or its tracking provider is
        // missing, the callback gets false and nothing is sent.
        AppsFlyerProvider providerInstance = (AppsFlyerProvider) Router.getInstance().getService("/partial/partial");
        if (providerInstance == null || providerInstance.getTrackingProvider() == null) {
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        // The id is read with the application instance, while the last reported id below is read
        // and written with the passed context.
        String newAppsFlyerId = providerInstance.getTrackingProvider().getUid(VideoApplication.getInstance());
        String lastAppsFlyerId = PrefHelper.getString(context, "action_done", "apps_flyer_id", "");
        // An id is posted only when it is not empty and differs from the last one reported. For
        // example, saved "A" and current "B" posts "B", while saved "A" and current "A" sends
        // nothing.
        if (!TextUtils.isEmpty(newAppsFlyerId) && !newAppsFlyerId.equals(lastAppsFlyerId)) {
            AppsflyerParam param = new AppsflyerParam(newAppsFlyerId);
            HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 50021, param, new JsonCallback<CommonResult>() {
                @Override
                public void onError(int code, String error) {
                    // This override does not call super.onError, unlike the fetch methods above.
                    // The caller only gets false, and the stored id stays the same, so a later
                    // call tries again.
                    if (callback != null) {
                        callback.accept(false);
                    }
                }

                @Override
                public void onSuccess(CommonResult result) {
                    super.onSuccess(result);
                    // The id is recorded only after a successful post, so a failed report is
                    // retried on the next call.
                    PrefHelper.setString(context, "action_done", "apps_flyer_id", newAppsFlyerId);
                    if (callback != null) {
                        callback.accept(true);
                    }
                }
            });
        } else if (callback != null) {
            // When nothing is posted, the result is true if the id was already reported and false
            // if the provider returned an empty id.
            callback.accept(!TextUtils.isEmpty(newAppsFlyerId));
        }
    }

    /**
     * 验证订阅记录
     */
    public static void verifySubscription(String receiptId, String purchaseToken, JsonCallback<SubscriptionRecordResponse> callback) {
        // The receipt id and purchase token are wrapped in a VerifySubscriptionParam, and the
        // response goes straight to the caller's callback.
        VerifySubscriptionParam param = new VerifySubscriptionParam(receiptId, purchaseToken);
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 50019, param, callback);
    }


    /**
     * 获取订阅记录
     * @param txId 订阅ID
     */
    public static void getSubscriptionRecord(@Nullable String txId, JsonCallback<SubscriptionRecordResponse> callback) {
        // txId may be null and is passed into the request parameter as it is. The response is
        // handled only by the caller's callback.
        GetSubScriptionParam param = new GetSubScriptionParam(txId);
        HttpRequestsKt.sendPostHttpRequest(getServerUrl(), 90013, param, callback);
    }

    public static String getServerUrl() {
        // The production flag from AppPaths picks between the production and staging service
        // addresses. Every backend request in this class goes through this method, so the flag
        // affects all of them together.
        boolean isPro = AppPaths.INSTANCE.isProduction();
        if (isPro) {
            return ServerAddress.of("https://video-svr.sample-video.example/video/VideoApp/services");
        } else {
            return ServerAddress.of("https://stg-svr.sample-video.example/video/VideoApp/services");
        }
    }
}
