/*
 * Per-activity glue between a BaseActivity and the shared home content. The constructor creates
 * banner and popular-tool assistants, ties them to the activity lifecycle and configures them with
 * the HomeContentManager singleton. It then sets the enabled state of these two and of the shared
 * splash assistant from subscription state. That state is re-applied each time the LiveEventBus
 * pro-state value emits. Because that observer is registered with observeForever, release must be
 * called to remove it and to release the assistants.
 */
package app.home;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.jalsario.extra.generalui.bga.work.BGAAssistant;
import com.jalsario.extra.generalui.populartool.work.PopularToolAssistant;
import com.jalsario.openapi.response.BannerResponse;
import com.jalsario.openapi.response.PopularToolsResponse;

import java.util.List;

import app.insets.BaseActivity;

import app.common2.LiveEventBus;
import app.common2.SubscriptionPrefs;

public class HomeController {
    public BGAAssistant bgaAssistant;
    public PopularToolAssistant popularToolAssistant;
    /**
     * Kept so release can unregister exactly this observer.
     */
    Observer<Boolean> dataObserver;
    private final BaseActivity host;

    public HomeController(BaseActivity host) {
        this.host = host;
        setupAssistants();
    }

    private void setupAssistants() {
        bgaAssistant = new BGAAssistant(host.getApplicationContext());
        host.getLifecycle().addObserver(bgaAssistant);
        bgaAssistant.setConfig(HomeContentManager.getInstance());

        popularToolAssistant = new PopularToolAssistant(host.getApplicationContext());
        host.getLifecycle().addObserver(popularToolAssistant);
        popularToolAssistant.setConfig(HomeContentManager.getInstance());

        refreshAssistants();

        // The emitted Boolean is not used; refreshAssistants re-reads subscription state from
        // prefs instead.
        dataObserver = changed -> {
            onDataChanged(changed);
        };

        LiveEventBus.getProState().observeForever(dataObserver);
    }

    private void onDataChanged(Boolean changed) {
        refreshAssistants();
    }

    /**
     * All three follow isSubscribing. The splash assistant belongs to the process-wide manager, so
     * this controller switches it for every screen, not just its own.
     */
    private void refreshAssistants() {
        bgaAssistant.setEnabled(SubscriptionPrefs.INSTANCE.isSubscribing(host));
        popularToolAssistant.setEnabled(SubscriptionPrefs.INSTANCE.isSubscribing(host));
        HomeContentManager.getInstance().getSplashAssistant().setEnabled(SubscriptionPrefs.INSTANCE.isSubscribing(host));
    }

    /**
     * The from_where value is written into the caller's intent. Whether route handled the intent
     * is not reported back.
     */
    public void startActivityFrom(Intent intent, int fromWhere) {
        intent.putExtra("from_where", fromWhere);

        // Route
        DeepLinkRouter.route(host, intent);
    }

    /**
     * Returns the manager's live list, which is null until the first successful banner load.
     */
    public List<BannerResponse.BannerBean> getBanners() {
        return HomeContentManager.getInstance().getBanners();
    }

    public List<PopularToolsResponse.PopularToolItem> getPopularTools() {
        return HomeContentManager.getInstance().getPopularTools();
    }

    /**
     * Safe to call when setup did not finish, because each member is null-checked before use.
     */
    public void release() {
        if (dataObserver != null) {
            LiveEventBus.getProState().removeObserver(dataObserver);
        }

        if (bgaAssistant != null) {
            bgaAssistant.release();
        }

        if (popularToolAssistant != null) {
            popularToolAssistant.release();
        }
    }
}
