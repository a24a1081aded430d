/*
 * Lazily created singleton that fetches banners, popular tools and splash entries through the
 * SDK's secondary service and keeps the latest non-empty result of each in memory. A successful
 * load replaces the held list and posts ContentUpdatedEvent with 1, 2 or 3, the same numbers
 * getContentPath uses for banner, tool and splash folders. Splash data has its own path:
 * loadSplashFromCache seeds it from a saved JSON file, refreshSplash hands the held list to
 * SplashAssistant, and submitSplashes prunes files the list no longer uses. The same instance is
 * the ContentConfig for its own SplashAssistant and for the assistants that HomeController sets
 * up.
 */
package app.home;

import android.app.Application;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.extra.generalui.splash.work.SplashAssistant;
import com.jalsario.openapi.response.BannerResponse;
import com.jalsario.openapi.response.PopularToolsResponse;
import com.jalsario.openapi.response.SplashResponse;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import app.content.BannerConfig;
import app.content.ContentConfig;

import app.event.ContentUpdatedEvent;

import app.api.SdkInitializer;
import app.config.PathConfig;
import app.template.MakeupConfig;

/**
 * Process-wide cache of banner, popular-tool and splash content. It also acts as the ContentConfig
 * that assistants use for paths and the fallback banner.
 */
public class HomeContentManager implements ContentConfig {
    private static HomeContentManager instance;

    /**
     * Built in the constructor with this object as its config, so it reads getContentPath and
     * getBannerConfig from here.
     */
    SplashAssistant splashAssistant;
    /**
     * The three lists are volatile so callback threads' assignments are seen by readers. The
     * getters hand out these live lists, not copies.
     */
    private volatile List<BannerResponse.BannerBean> banners;
    private volatile List<PopularToolsResponse.PopularToolItem> popularTools;
    private volatile CopyOnWriteArrayList<SplashResponse.SplashBean> splashes;

    // As one instance
    BannerConfig bannerConfig;

    private HomeContentManager() {
        splashAssistant = new SplashAssistant(VideoApplication.getInstance());
        splashAssistant.setConfig(this);
    }

    public static HomeContentManager getInstance() {
        if (instance == null) {
            synchronized (HomeContentManager.class) {
                if (instance == null) {
                    instance = new HomeContentManager();
                }
            }
        }

        return instance;
    }

    private synchronized Unit onBannersLoaded(Integer code, String message, BannerResponse response) {
        // A failed, null or empty response keeps the previous list. Only a non-empty result
        // replaces it and posts ContentUpdatedEvent(1). The start asks twice and the answers come on
        // the request threads, so one refill ends before the next clears.
        if (code == 0 && response != null && !response.getResult().isEmpty()) {
            // After the first success the same list object is reused, so anyone holding an earlier
            // getBanners() result sees it cleared and refilled. Being a CopyOnWriteArrayList,
            // iterating it during a refill does not throw.
            if (banners == null) {
                banners = new CopyOnWriteArrayList<>();
            } else {
                banners.clear();
            }

            banners.addAll(response.getResult());
            EventBus.getDefault().post(new ContentUpdatedEvent(1));
        }

        return null;
    }

    /**
     * Same rule as banners: a failed or empty answer keeps the old list, and a non-empty one
     * refills it in place and posts ContentUpdatedEvent(2). Here the list is a plain ArrayList.
     */
    private synchronized Unit onPopularToolsLoaded(Integer code, String message, PopularToolsResponse response) {
        if (code == 0 && response != null && !response.getResult().isEmpty()) {
            if (popularTools == null) {
                popularTools = new ArrayList<>();
            } else {
                popularTools.clear();
            }

            popularTools.addAll(response.getResult());
            EventBus.getDefault().post(new ContentUpdatedEvent(2));
        }

        return null;
    }

    /**
     * Splash 内容加载完成后的处理，成功时缓存 SplashResponse
     */
    private Unit onSplashLoaded(Integer code, String message, SplashResponse response) {
        // A null or empty response with code 0 is passed on; cacheSplashes drops it and keeps the
        // current list.
        if (code == 0) {
            cacheSplashes(response);
        }

        return null;
    }

    /**
     * Exceptions thrown while issuing the request are printed and swallowed. The callback then
     * never runs and the cached banners stay as they were.
     */
    private void loadBanners() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getBanner((code, message, response) -> {
                onBannersLoaded(code, message, response);
                return null;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPopularTools() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getPopularTools((code, message, response) -> {
                onPopularToolsLoaded(code, message, response);
                return null;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Numbers 1, 2 and 3 match the event codes posted after each load; any other type returns an
     * empty string.
     */
    @Override
    public String getContentPath(int contentType) {
        if (contentType == 1) {
            return PathConfig.bannerDir;
        } else if (contentType == 2) {
            return PathConfig.popularToolDir;
        } else if (contentType == 3) {
            return PathConfig.splashDir;
        }

        return "";
    }

    @Override
    public Application getApplication() {
        return VideoApplication.getInstance();
    }

    @Override
    public BannerConfig getBannerConfig() {
        // Built once and reused, so its strings are resolved, and the fallback bean's time window
        // fixed, at the first call. Example: the window starts one day before that moment and ends
        // one day after it.
        if (bannerConfig == null) {
            bannerConfig = new BannerConfig()
                    .setTitle(VideoApplication.getInstance().getString(R.string.tool_name_video))
                    .setTitleColor(VideoApplication.getInstance().getColor(R.color.primary_black))
                    .setLeftIconRes(R.drawable.bg_circle_dark)
                    .setRightIconRes(R.drawable.icon_video_make_up_edit)
                    .setBannerBean(new BannerResponse.BannerBean(-1,
                            "",System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS,
                            DateUtils.DAY_IN_MILLIS + System.currentTimeMillis(),
                            "", "", "1.28.11", "perfect365_video", 1, 1, 1, 1, -1, 2, "",
                            VideoApplication.getInstance().getResources().getString(R.string.bga_action_auto_enhancement),
                            "", 0, ""));

        }

        return bannerConfig;
    }

    public List<BannerResponse.BannerBean> getBanners() {
        return banners;
    }

    public List<PopularToolsResponse.PopularToolItem> getPopularTools() {
        return popularTools;
    }

    public SplashAssistant getSplashAssistant() {
        return splashAssistant;
    }

    /**
     * Pushes the in-memory list to the assistant. Before any load or cache read, splashes is still
     * null.
     */
    public void refreshSplash() {
        getSplashAssistant().updateBeans(splashes);
    }

    /**
     * Splash is left out here; refresh or loadSplash fetch it separately.
     */
    public void loadAll() {
        loadBanners();
        loadPopularTools();
    }

    /** Reloads everything the home screen and the splash show. */
    public void refresh() {
        loadAll();
        loadSplash();
    }

    public void loadSplash() {
        try {
            SdkInitializer.INSTANCE.getSecondaryService().getSplash((code, message, response) -> {
                onSplashLoaded(code, message, response);
                return null;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike loadSplashFromCache, this posts an event but does not update the SplashAssistant.
     * refreshSplash has to be called for the assistant to see the new list.
     */
    public void cacheSplashes(SplashResponse response) {
        if (response == null || response.getResult() == null
                || response.getResult().isEmpty()) {
            return;
        }

        // A new list is published whole, so a reader never sees it empty or half filled.
        splashes = new CopyOnWriteArrayList<>(response.getResult()); // Store the splashes

        EventBus.getDefault().post(new ContentUpdatedEvent(3));
    }

    /**
     * A missing file, empty content, unparsable JSON or a response with no entries all leave the
     * held list unchanged. A good file both replaces the list and updates the assistant at once,
     * without posting an event.
     */
    public void loadSplashFromCache() {
        String cachePath = MakeupConfig.getInstance().translate("/opendir/content/%s/promotion_splash.txt");
        if (!FileUtil.fileExists(cachePath)) {
            return;
        }

        String splashContent = FileUtil.readFile(cachePath);
        if (TextUtils.isEmpty(splashContent)) {
            return;
        }
        try {
            SplashResponse cacheResponse = GsonUtil.getGson().fromJson(splashContent, SplashResponse.class);
            if (cacheResponse == null || cacheResponse.getResult() == null
                    || cacheResponse.getResult().isEmpty()) {
                return;
            }

            splashes = new CopyOnWriteArrayList<>(cacheResponse.getResult());
            getSplashAssistant().updateBeans(splashes);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The files kept are decided by whatever splash list is held at the time of the call.
     */
    public void submitSplashes() {
        getSplashAssistant().deleteUnusedFiles(splashes);
    }
}
