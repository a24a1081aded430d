/*
 * Runs the home screen: a carousel of image and video banners, the popular-tools list, an ad
 * banner, a consent prompt and the menu buttons. The constructor calls initViews, which wires
 * click handlers, registers this object with the activity lifecycle, StyleLiveData and EventBus,
 * and fills banners and tools from the HomeController. Remote data is used when online, and cached
 * data is used when offline or when the remote list is empty. ContentUpdatedEvent messages from
 * either channel go through notifyData. Page selection and lifecycle callbacks use currentPosition
 * and paused to play the selected page's video and pause the others.
 */
package com.jalsario.video.feature.home.model;

import app.exposure.ExposureHelper;

import app.video.VideoTrimmer;

import app.template.StyleLiveData;

import com.jalsario.video.R;
import display.DisplayOptions;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import app.admob.AdmobManager;

import com.SelneTix.tools.NetworkUtils;
import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.base.widget.NormalRelativeLayout;
import com.jalsario.extra.generalui.bga.visual.BGABanner;
import com.jalsario.extra.generalui.videoview.TextureVideoView;
import com.jalsario.openapi.response.BannerResponse;
import com.jalsario.openapi.response.PopularToolsResponse;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.route.CoreServiceRouter;
import com.jalsario.video.feature.route.RouteCallback;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.UrlRouter;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.greenrobot.eventbus.ThreadMode;

import app.home.HomeController;
import app.home.HomeContentManager;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;

import app.event.ContentUpdatedEvent;

import ui.popular.PopularToolsAdapter;

import layout.LinearLayoutAccessor;

import app.popup.PopupVideoManager;

import executor.BackgroundExecutor;

import imageloader.ImageLoader;

import app.assets.BitmapUtils;

import app.feature.MediaUtils;

import app.insets.InsetsHelper;

import app.analytics.TrackingManager;

import app.billing.core.PageState;

import app.core.ActivityTracker;

import sdk.AppsFlyerProvider;
import privacy.ConsentController;

import app.router.Router;

import app.guide.ViewGuide;

import app.click.SafeClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own banner adapter (fillBannerItem), click delegate and page-change listener for
 * the BGABanner, and as the lifecycle observer added in initViews.
 */
public class HomeViewContainer implements DefaultLifecycleObserver,
    BGABanner.Adapter<BannerResponse.BannerBean>, BGABanner.Delegate<BannerResponse.BannerBean>, ViewPager.OnPageChangeListener {
  // UI Components
  AppCompatActivity activity;

  /**
   * Stays null until setupAdBanner runs for a non-subscriber; later calls only pause or unpause
   * this instance and never replace it.
   */
  AdmobManager adBanner;
  /**
   * refreshAdBanner reads this view's visibility to decide whether to set up the ad banner again.
   */
  NormalRelativeLayout rootLayout;

  // View Models
  HomeController model;

  /**
   * Kept in a field so releaseResources can remove the same instance that was passed to
   * observeForever.
   */
  Observer<ContentUpdatedEvent> dataObserver;

  // State Management
  private int scrollState;
  /**
   * Index of the selected banner page; it starts at 0, so fillBannerItem starts the first page's
   * video without waiting for a page selection.
   */
  private int currentPosition;
  /**
   * True between onPause and onResume; while it is set, onCompletion ignores finished banner
   * videos.
   */
  private boolean paused;

  // UI Data
  private final CopyOnWriteArrayList<PopularToolsResponse.PopularToolItem> toolItems =
      new CopyOnWriteArrayList<>();
  /**
   * Copy-on-write, so the background loop in preloadBannerImages iterates a snapshot while the UI
   * thread clears and refills the list.
   */
  private final CopyOnWriteArrayList<BannerResponse.BannerBean> bannerItems =
      new CopyOnWriteArrayList<>();
  /**
   * Maps a page index to the video view last filled for it; pauseOtherVideos only visits indices
   * below bannerItems.size().
   */
  private final HashMap<Integer, TextureVideoView> videoViews = new HashMap<>();

  // UI Components
  private BGABanner banner;
  /**
   * Null until initToolList runs, which is why the resume and pause helpers check for null.
   */
  private PopularToolsAdapter toolAdapter;
  /**
   * Built once in initViews with the banner placeholder and caching, and used for every banner
   * image load.
   */
  private DisplayOptions imageOptions;
  /**
   * Reports which tool items are visible; checkExposure runs when the list stops scrolling.
   */
  private ExposureHelper exposureHelper;

  /**
   * All wiring runs from the constructor, so the activity's layout must already contain every id
   * that initViews and the init helpers look up.
   */
  public HomeViewContainer(AppCompatActivity activity, HomeController model) {
    this.activity = activity;
    this.model = model;
    initViews();
  }

  // ============ 视图更新方法 ============
  private void onBitmapLoaded(Bitmap bitmap, Integer page) {
    // The bitmap is recycled at once; a non-null result only triggers a banner refresh, posted
    // through runOnUiThread so notifyDataSetChanged runs on the main thread whatever thread
    // delivers the callback.
    if (bitmap != null) {
      BitmapUtils.recycle(bitmap);
      activity.runOnUiThread(this::refreshBannerView);
    }
  }


  private void refreshBannerView() {
    banner.notifyDataSetChanged();
  }

  /**
   * Linear scan by id that updates only the first matching row; an item with no match changes
   * nothing.
   */
  public void notifyToolChanged(PopularToolsResponse.PopularToolItem item) {
    for (int i = 0; i < toolItems.size(); i++) {
      if (item.getId() == toolItems.get(i).getId()) {
        toolAdapter.notifyItemChanged(i);
        break;
      }
    }
  }



  /**
   * Type 1 reloads banners, type 2 loads tools, type 3 refreshes the splash, and any other type is
   * ignored. After a banner reload, setData is skipped when the list holds only the id -1
   * placeholder. Tools load only into an empty list, because loadPopularTools appends without
   * clearing and would otherwise add duplicates.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void notifyData(ContentUpdatedEvent event) {
    if (event == null) return;
    int type = event.type;
    if (1 == type) {  // 轮播视图刷新
      if (hasBannerChanged()) {
        loadBanners();
        if (!isPlaceholderBanner()) {
          banner.setData(bannerItems);
        }
      }
    } else if (2 == type) {  // 热门视图刷新
      if (toolItems.isEmpty()) {
        loadPopularTools();
        toolAdapter.setTools(toolItems);
      }
    } else if (3 == type) {
      HomeContentManager.getInstance().refreshSplash();
    }
  }

  // ============ 广告相关方法 ============

  private boolean showGdprIfNeeded() {
    // The service at this path is cast to AppsFlyerProvider. The method returns true once a
    // consent request is issued, and false when the provider or its consent controller is missing.
    // The first-shown flag defaults to true, so the first launch counts as the first prompt.
    AppsFlyerProvider provider = (AppsFlyerProvider) Router.getInstance().getService("/partial/partial");
    if (provider != null) {
      ConsentController consent = provider.getConsentProvider();
      if (consent != null) {
        consent.requestConsent(activity,
            PreferenceHelper.getBoolean(activity, "file_GDPR", "gdpr_first_shown", true),
            true,
            this::saveGdprConsent);
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null as the Unit result the Kotlin callback type requires; it clears the first-shown
   * flag and stores the user's choice.
   */
  private Unit saveGdprConsent(Boolean consent) {
    PreferenceHelper.putBoolean(activity, "file_GDPR", "gdpr_first_shown", false);
    PreferenceHelper.putBoolean(activity, "file_GDPR", "gdpr_consent_Status", consent);
    return null;
  }

  /**
   * For subscribers, pauses any existing ad view and shows nothing. Otherwise the first call
   * creates the manager and wires the remove-ads view, later calls only unpause, and both paths call
   * showBanner.
   */
  private void setupAdBanner() {
    if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
      if (adBanner != null) {
        adBanner.setPaused(true);
      }
      return;
    }
    if (adBanner == null) {
      adBanner = new AdmobManager();
      // Readiness of the core service is read only here, at creation, because later calls reuse
      // this manager.
      adBanner.setAutoInit(CoreServiceRouter.isCoreServiceReady(VideoApplication.getInstance()));
      View removeAdsView =  activity.findViewById(R.id.ad_remove);
      removeAdsView.setOnClickListener(this::onRemoveAdsClick);
      // The guide on the remove-ads view is shown only when the manager is first created, not on
      // later resumes.
      ViewGuide.show(activity, removeAdsView);
    } else {
      adBanner.setPaused(false);
    }
    adBanner.showBanner(activity, activity.findViewById(R.id.layout_ad_icon), activity.findViewById(R.id.layout_ad_root));
  }

  private void onRemoveAdsClick(View v) {
    // Opens the subscription flow tagged with the remove-ads source string.
    SubscribeRouter.launchSubscribe(activity, activity.getString(R.string.val_remove_ads), null);
  }

  // ============ 事件处理方法 ============
  private void onDataEvent(ContentUpdatedEvent event) {
    // LiveData and EventBus both feed notifyData; if one update reaches both channels, the type 1
    // and type 2 checks keep the second delivery from reloading, but type 3 refreshes the splash
    // twice.
    notifyData(event);
  }

  private void onBannerImageLoaded(View container, BannerResponse.BannerBean banner, boolean success, int loadedImg, int totalImg) {
    // Text is bound whether or not the image load succeeded, so a failed load still shows the
    // title, button and description.
    bindBannerText(container, banner);
  }

  private void onBannerUpdated(BannerResponse.BannerBean banner) {
    // Any update from the banner assistant causes a full reload, setData and preload, not a
    // per-item refresh.
    refreshBanners();
  }

  private void onToolUpdated(PopularToolsResponse.PopularToolItem item) {
    notifyToolChanged(item);
  }

  private void onMenuClick(View v) {
    // menu_home has an empty branch because it is the tab already marked selected in initViews.
    int id = v.getId();
    if (id == R.id.menu_home) {
    } else if (id == R.id.menu_pro || id == R.id.btn_pro_top || id == R.id.btn_pro_banner) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_pro));

      SubscribeRouter.launchSubscribe(activity, activity.getString(R.string.val_pro), null);
    } else if (id == R.id.menu_setting) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_main_page), activity.getString(R.string.event_action_adjust),
          activity.getString(R.string.val_setting));
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_setting_open));
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_setting_page));
      new RouteNavigator.PostcardBuilder("/feature/makeup/setting").build().launch(activity);
    } else if (id == R.id.btn_edit_video) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_main_page), activity.getString(R.string.event_action_adjust),
          activity.getString(R.string.val_edit));
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_edit_video));
      // Any open makeup activity is finished before the gallery opens, so only one is on the
      // stack.
      ActivityTracker.getInstance().finishActivityOfClass(VideoMakeupActivity.class.getName());
      new RouteNavigator.PostcardBuilder("/feature/makeup/gallery").build().launch(activity);
    } else if (id == R.id.menu_tool_202) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_feature_202));
      // Each tool button opens the same gallery route and differs only in the feature string it
      // passes.
      new RouteNavigator.PostcardBuilder("/feature/makeup/gallery").putString("feature", "202").build().launch(activity);
    } else if (id == R.id.menu_tool_201) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_feature_201));
      new RouteNavigator.PostcardBuilder("/feature/makeup/gallery").putString("feature", "201").build().launch(activity);
    } else if (id == R.id.menu_tool_102) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_feature_102));
      new RouteNavigator.PostcardBuilder("/feature/makeup/gallery").putString("feature", "102").build().launch(activity);
    } else if (id == R.id.menu_tool_303) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_feature_303));
      new RouteNavigator.PostcardBuilder("/feature/makeup/gallery").putString("feature", "303").build().launch(activity);
    } else if (id == R.id.menu_ai_enhance) {
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_button), activity.getString(R.string.key_button), activity.getString(R.string.val_ai_enhance));
      new RouteNavigator.PostcardBuilder("/feature/app/aienhanceintro").build().launch(activity);
    }
  }

  // ============ 页面生命周期方法 ============
  @Override
  public void onCreate(@NonNull LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onCreate(owner);
    // Pushes the top bar below the system inset once the lifecycle reaches created.
    InsetsHelper.INSTANCE.applyTopMargin(activity.findViewById(R.id.home_top_bar));
  }

  @Override
  public void onResume(@NonNull LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onResume(owner);
    // paused is cleared before playback resumes so that completion callbacks act again.
    paused = false;
    // Resumes the selected page's video only; if that page has no video view, nothing happens.
    playVideoAt(currentPosition);
    resumeToolAdapter();
    // The result is not used; refreshAdBanner runs either way.
    showGdprIfNeeded();
    refreshAdBanner();

  }

  @Override
  public void onPause(@NonNull LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onPause(owner);
    paused = true;
    // -1 matches no index, so every playing banner video is rewound and paused.
    pauseOtherVideos(-1);
    pauseToolAdapter();
  }

  @Override
  public void onDestroy(@NonNull LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onDestroy(owner);
    // Only this callback undoes the StyleLiveData and EventBus registrations made in initViews.
    releaseResources();
  }

  // ============ Banner回调方法 ============
  @Override
  public void onBannerItemClick(BGABanner banner, View itemView, BannerResponse.BannerBean model, int position) {
    // The link opens only when it is non-empty, but both tracking events fire for any non-null
    // model, even one without a link.
    if (model != null) {
      if (!TextUtils.isEmpty(model.getLink())) {
        // The route outcome is ignored; success and failure both have empty bodies.
        UrlRouter router = new UrlRouter(model.getLink(), new RouteCallback() {
          @Override
          public void onSuccess(String url) {

          }

          @Override
          public void onFailed(String reason) {

          }
        });
        router.openFrom(activity, PageState.HOME_LINK);
      }
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_main_banner), activity.getString(R.string.key_click),
          model.getTrackingName());
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_banner), activity.getString(R.string.key_button),
          model.getTrackingName());
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // The position is stored first so video callbacks compare against the new page. Other videos
    // are then paused before this page's video plays.
    currentPosition = position;
    pauseOtherVideos(position);
    playVideoAt(position);
    if (bannerItems != null) {
      BannerResponse.BannerBean bean = bannerItems.get(position);
      if (bean == null) return;
      // Type 2 is the image kind in fillBannerItem. Auto-play restarts only on image pages when
      // there are at least two banners. Video pages advance through onCompletion, which returns
      // early while auto-play is running.
      if (bannerItems.size() > 1 && bean.getFileType() == 2) {
        banner.startAutoPlay();
      }
      // A show event is tracked on every selection, so returning to a page counts it again.
      TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_main_banner), activity.getString(R.string.key_show),
          bean.getTrackingName());
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Replaces the whole list with the assistant's filtered copy of the model's banners, so
   * bannerItems can end up shorter than model.getBanners().
   */
  public void reloadBanners() {
    if (!bannerItems.isEmpty()) {
      bannerItems.clear();
    }
    bannerItems.addAll(model.bgaAssistant.filterAvailable(model.getBanners()));
  }

  /**
   * Reloads, pushes the list to the carousel and schedules cover generation, in that order.
   */
  public void refreshBanners() {
    reloadBanners();
    banner.setData(bannerItems);
    scheduleBannerPreload();
  }

  @Override
  public void fillBannerItem(BGABanner bgaBanner, View view, BannerResponse.BannerBean bannerModel, int i) {
    if (bannerModel.getFileType() == 2) {
      ImageView banner = view.findViewById(R.id.image_view);
      banner.setImageResource(R.drawable.home_banner_placeholder);
      banner.setVisibility(View.VISIBLE);
      if (bannerModel.getId() == -1) {
        bindBannerText(view, bannerModel);
      } else {
        ImageLoader.getInstance().load(
            activity,
            model.bgaAssistant.getFilePath(bannerModel),
            banner,
            imageOptions,
            (success, loadedImg, totalImg) -> {
              // Text is bound only after the load callback fires, so titles appear together with
              // the image.
              onBannerImageLoaded(view, bannerModel, success, loadedImg, totalImg);
            }
        );
      }
    } else if (bannerModel.getFileType() == 1) { // 视频
      ImageView banner = view.findViewById(R.id.image_view);
      // A cached banner shows its generated cover; an uncached one shows the placeholder until
      // rendering starts.
      if (model.bgaAssistant.isCached(bannerModel)) {
        ImageLoader.getInstance().loadImage(activity,
            model.bgaAssistant.getCoverPath(bannerModel),
            banner,
            imageOptions);
      } else {
        banner.setImageResource(R.drawable.home_banner_placeholder);
      }
      banner.setVisibility(View.VISIBLE);
      TextureVideoView videoView = view.findViewById(R.id.video_view);
      // The file path is set even when the banner is not cached yet, so playback depends on the
      // file existing by the time the video is prepared.
      videoView.setVideoPath(model.bgaAssistant.getFilePath(bannerModel));
      // A different earlier view at this position is given stopPlayback() before its map entry is
      // overwritten, so each position holds at most one view.
      if (videoViews.get(i) != null && videoViews.get(i) != videoView) {
        videoViews.get(i).stopPlayback();
      }
      videoViews.put(i, videoView);
      videoView.setMediaPlayerCallback(new TextureVideoView.MediaPlayerCallback() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          // A video that finishes preparing while off the current page hides its cover, is rewound
          // to 0 and gets pause(), so only the selected page keeps running.
          if (i != currentPosition) {
            banner.setVisibility(View.INVISIBLE);
            videoView.seekTo(0);
            videoView.pause();
          }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
          // Ignored while paused or when this page is not selected. With several banners, nextPage() is
          // called and the video rewound; a single banner is rewound and given resume().
          if (paused || currentPosition != i) return;
          // While auto-play runs, the carousel advances on its own, so completion must not call
          // nextPage as well.
          if (bgaBanner.isAutoPlaying()) return;
          if (bannerItems.size() > 1) {
            bgaBanner.nextPage();
            videoView.seekTo(0);
            videoView.pause();
          } else {
            videoView.seekTo(0);
            videoView.resume();
          }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          // Returning false hands errors back to the view's default handling.
          return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }

        @Override
        public void onInfo(MediaPlayer mp, int what, int extra) {
          // The cover image is hidden only once the first video frame renders, so the placeholder
          // never gives way to a blank surface.
          if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            banner.setVisibility(View.INVISIBLE);
            bindBannerText(view, bannerModel);
          }
        }
      });
      if (currentPosition == i) {
        // 当前页为该视频时立即播放
        videoView.start();
      }
    }
  }

  /**
   * Only non-empty fields overwrite text; an empty title, button or description leaves whatever
   * the recycled view already shows.
   */
  private void bindBannerText(View view, BannerResponse.BannerBean bannerModel) {
    TextView viewTitle = view.findViewById(R.id.tv_banner_title);
    if (!TextUtils.isEmpty(bannerModel.getTitle())) {
      viewTitle.setText(bannerModel.getTitle());
    }
    TextView viewButton = view.findViewById(R.id.tv_banner_button);
    if (!TextUtils.isEmpty(bannerModel.getButtonText())) {
      viewButton.setText(bannerModel.getButtonText());
    }
    TextView viewDesc = view.findViewById(R.id.tv_banner_desc);
    if (!TextUtils.isEmpty(bannerModel.getDesc())) {
      viewDesc.setText(bannerModel.getDesc());
    }
  }

  /**
   * Returns false when the model has no banners, so what is shown is kept. Returns true for an
   * empty or placeholder list and for a size mismatch. Otherwise it checks that each shown id
   * exists in the model, ignoring order and duplicates: shown [1,2] against model [2,1] gives
   * false, and shown [1,1] against [1,2] also gives false. If filterAvailable drops an entry, the
   * sizes never match, so each type 1 event reloads.
   */
  private boolean hasBannerChanged() {
    if (model.getBanners() == null || model.getBanners().isEmpty()) return false;
    if (bannerItems == null || bannerItems.isEmpty() || isPlaceholderBanner()) return true;
    if (bannerItems.size() != model.getBanners().size()) return true;
    for (BannerResponse.BannerBean menuBanner : bannerItems) {
      boolean foundMatch = false;
      for (BannerResponse.BannerBean configBanner : model.getBanners()) {
        if (menuBanner.getId() == configBanner.getId()) {
          foundMatch = true;
          break;
        }
      }
      if (!foundMatch) return true;
    }
    return false;
  }

  // ============ 初始化方法 ============
  private void initViews() {
    // Must be set before setupAdBanner and refreshAdBanner use it.
    rootLayout = activity.findViewById(R.id.layout_ad_root);
    // Ads are set up before any banner or tool data loads.
    setupAdBanner();
    // Assistant listeners are set before initBanner triggers prefetches that may call them back.
    model.bgaAssistant.setListener(this::onBannerUpdated);
    model.popularToolAssistant.setListener(this::onToolUpdated);
    imageOptions =  new DisplayOptions.DisplayOptionsBuilder()
        .placeholder(R.drawable.home_banner_placeholder)
        .cache()
        .build();
    // Registers the lifecycle callbacks above.
    activity.getLifecycle().addObserver(this);
    // All menu buttons share one SafeClickListener, so each click is passed to onMenuClick.
    SafeClickListener debounce = new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        onMenuClick(v);
      }
    };
    activity.findViewById(R.id.btn_edit_video).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_tool_202).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_tool_102).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_tool_303).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_tool_201).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_ai_enhance).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_home).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_pro).setOnClickListener(debounce);
    activity.findViewById(R.id.btn_pro_top).setOnClickListener(debounce);
    activity.findViewById(R.id.btn_pro_banner).setOnClickListener(debounce);
    activity.findViewById(R.id.menu_setting).setOnClickListener(debounce);
    // The home tab is marked selected here.
    activity.findViewById(R.id.menu_home).setSelected(true);
    dataObserver = this::onDataEvent;
    // observeForever is not tied to a lifecycle, so the observer stays attached until
    // releaseResources removes it.
    StyleLiveData.getInstance().observeForever(dataObserver);
    // EventBus delivers to notifyData on the main thread, per its ThreadMode.MAIN annotation.
    EventBus.getDefault().register(this);
    initBanner();
    initToolList();
    HomeContentManager.getInstance().refreshSplash();
  }

  private void initBanner() {
    // The layout is sized and the list filled before the adapter and listeners are attached and
    // setData is called with the item layout.
    adjustBannerLayout();
    loadBanners();
    banner = activity.findViewById(R.id.home_banner);
    banner.setPageAdapter(this);
    banner.setDelegate(this);
    banner.setOnPageChangeListener(this);
    banner.setData(R.layout.item_home_banner, bannerItems);
  }

  private void loadBanners() {
    // Offline, or with a null or empty remote list, the cached banners are filtered and shown.
    // Otherwise the remote list is loaded and prefetched. Both paths schedule cover generation.
    if (!NetworkUtils.isNetworkAvailable(activity)
        || (model.getBanners() == null) || (model.getBanners().isEmpty())) {
      List<BannerResponse.BannerBean> cachedBanners = model.bgaAssistant.loadCachedBanners();
      if (!bannerItems.isEmpty()) {
        bannerItems.clear();
      }
      bannerItems.addAll(model.bgaAssistant.filterAvailable(cachedBanners));
    } else {
      reloadBanners();
      model.bgaAssistant.prefetch(model.getBanners(), true);
    }
    scheduleBannerPreload();
  }

  private void adjustBannerLayout() {
    RelativeLayout bannerLayout = activity.findViewById(R.id.layout_banner);
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
    layoutParams.width = MediaUtils.getScreenWidth();
    // Height is the screen width times the factor, truncated, plus the top inset: a width of 1080
    // gives (int) 1057.846 = 1057, plus the inset. The cast requires the banner layout's parent to
    // be a LinearLayout.
    layoutParams.height = (int) (MediaUtils.getScreenWidth() * 0.9794871794871794)
        + InsetsHelper.INSTANCE.getTopInset();
    bannerLayout.setLayoutParams(layoutParams);
  }

  private void initToolList() {
    loadPopularTools();
    SmoothRecyclerView videoList = activity.findViewById(R.id.rv_popular_tools);
    // The adapter shares the tool assistant and the list view, and auto-play is turned on for its
    // items.
    toolAdapter = new PopularToolsAdapter(model.popularToolAssistant, videoList);
    toolAdapter.setAutoPlay(true);
    toolAdapter.setItemClickListener(this::openToolItem);
    exposureHelper = new ExposureHelper(toolAdapter, new LinearLayoutAccessor(videoList.getLinearLayoutManager(), videoList));

    ((SimpleItemAnimator) Objects.requireNonNull(videoList.getItemAnimator()))
        .setSupportsChangeAnimations(false);
    videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        scrollState = newState;
        // Exposure is checked only when scrolling stops and the list is non-empty; every scroll
        // step still reports the last stored state.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && toolAdapter.getItemCount() > 0) {
          exposureHelper.checkExposure();
        }
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        exposureHelper.onScrolled(scrollState);
      }
    });
    videoList.setAdapter(toolAdapter);
    // The adapter receives the list already filled by loadPopularTools at the start of this
    // method.
    toolAdapter.setTools(toolItems);
  }

  private void loadPopularTools() {
    // Appends to toolItems without clearing it; callers call it only while the list is empty.
    // Offline or with no remote tools, cached tools are used; otherwise the remote tools are added
    // and prefetched.
    if (!NetworkUtils.isNetworkAvailable(activity)
        || (model.getPopularTools() == null) || (model.getPopularTools().isEmpty())) {
      List<PopularToolsResponse.PopularToolItem> cachedTools = model.popularToolAssistant.loadCachedTools();
      if (cachedTools != null && !cachedTools.isEmpty()) {
        toolItems.addAll(cachedTools);
      }
    } else {
      if (model.getPopularTools() != null && !model.getPopularTools().isEmpty()) {
        toolItems.addAll(model.getPopularTools());
      }
      model.popularToolAssistant.prefetch(toolItems, false);
    }
  }

  // ============ 工具方法 ============
  private void scheduleBannerPreload() {
    // Cover generation runs on a background executor, off the UI thread.
    BackgroundExecutor.getInstance().execute(this::preloadBannerImages);
  }

  private void preloadBannerImages() {
    // Only banners the assistant marks as needing a video thumbnail are processed; the others are
    // skipped.
    for (BannerResponse.BannerBean banner : bannerItems) {
      if (model.bgaAssistant.needsVideoThumbnail(banner)) {
        model.bgaAssistant.generateVideoThumbnail(banner, (success) -> {
          onBannerCached(banner, success);
        });
      }
    }
  }

  private void onBannerCached(BannerResponse.BannerBean banner, Boolean success) {
    // If thumbnail generation fails, a frame is extracted from the video file into the cover path
    // instead; on success nothing more is done.
    if (!success) {
      VideoTrimmer.loadBitmap(model.bgaAssistant.getFilePath(banner), model.bgaAssistant.getCoverPath(banner), 0, 0,false, this::onBitmapLoaded);
    }
  }

  private void openToolItem(PopularToolsResponse.PopularToolItem item) {
    // Tool links use HomeRouteCallback, so routing success and failure are both ignored.
    UrlRouter router = new UrlRouter(item.getLink(), new HomeRouteCallback(this));
    router.openFrom(activity, PageState.HOME_LINK);
    TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_main_tool), activity.getString(R.string.key_click),
        item.getTrackingName());
    TrackingManager.getInstance().trackEvent(activity.getString(R.string.ev_home_tool), activity.getString(R.string.key_button),
        item.getTrackingName());
  }

  private void resumeToolAdapter() {
    if (toolAdapter != null) {
      toolAdapter.resumeAll();
    }
  }

  private void pauseToolAdapter() {
    if (toolAdapter != null) {
      toolAdapter.pauseAll();
    }
  }

  private void playVideoAt(int position) {
    // Pages without a video view, such as image banners, make this a no-op.
    if (videoViews == null || videoViews.get(position) == null) return;
    TextureVideoView video = videoViews.get(position);
    if (video != null) {
      // A paused video resumes, an idle one starts, and one already playing is left alone.
      if (video.isPaused()) {
        video.resume();
      } else if (!video.isPlaying()) {
        video.start();
      }
    }
  }

  private void pauseOtherVideos(int excludePosition) {
    if (videoViews == null) return;
    // Videos are rewound to 0 before pausing, so returning to a page starts its video from the
    // beginning.
    for (int i = 0; i < bannerItems.size(); ++i) {
      TextureVideoView video = videoViews.get(i);
      if (i == excludePosition || video == null) continue;
      if (video.isPlaying()) {
        video.seekTo(0);
        video.pause();
      }
    }
  }

  public void refreshAdBanner() {
    // Subscribers only have an existing ad paused. For other users, setup runs again only when the
    // ad root is hidden and no banner is loaded, which avoids reloading an ad that is already
    // visible.
    if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
      if (adBanner != null) {
        adBanner.setPaused(true);
      }
      return;
    }
    if ((rootLayout.getVisibility() != View.VISIBLE)
        && (adBanner == null || !adBanner.isBannerLoaded())) {
      setupAdBanner();
    }
  }

  private void releaseResources() {
    // The unregister calls come first so that no event arrives after the lists below are cleared.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    if (dataObserver != null) {
      StyleLiveData.getInstance().removeObserver(dataObserver);
    }
    // Submitting splashes, releasing the popup player and deleting unused banner and tool files
    // happen only with a network connection; offline, old files stay until a later online destroy.
    if (NetworkUtils.isNetworkAvailable(activity)) {
      HomeContentManager.getInstance().submitSplashes();
      PopupVideoManager.getInstance().release();
      this.model.bgaAssistant.deleteUnusedFiles(this.model.getBanners());
      this.model.popularToolAssistant.deleteUnusedFiles(this.model.getPopularTools());
    }
    if (videoViews != null && !videoViews.isEmpty()) {
      // Only the map is cleared; the video views themselves are not stopped here.
      videoViews.clear();
    }
    if (bannerItems != null) {
      bannerItems.clear();
    }
  }

   private boolean isPlaceholderBanner() {
    // A list whose only entry has id -1 is treated as the placeholder. fillBannerItem binds its
    // text without loading an image, and notifyData skips setData for it.
    return (bannerItems.size() == 1) && (bannerItems.get(0).getId() == -1);
  }

}
