/*
 * Lets the user pick a video (pickType 2, the default) or an image from device media grouped into
 * folders, then returns or forwards the choice. reloadMedia runs from onStart and, once read
 * permission exists, starts the loader; the loader's callback feeds updateFolders, which reorders
 * folders, picks the current one and fills the grid. A video pick is checked for a supported track
 * and at least one second of length, then opened in a trim screen with request code 2. That
 * screen's OK result is passed back to the caller, while an image pick returns its path at once.
 * The screen also handles partial media access, video capture and a banner ad that is hidden for
 * subscribers.
 */
package com.jalsario.video.activity;

import app.admob.AdmobManager;
import app.analytics.TrackingManager;
import app.ads.AdHelper;
import app.feature.MediaUtils;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.feature.SettingsPrefs;
import media.FolderAdapter;
import media.ImageLoader;
import media.MediaAdapter;
import media.MediaFolder;
import media.MediaItem;
import media.MediaLoader;
import media.MediaQuery;
import media.VideoLoader;
import app.insets.BaseActivity;
import app.toast.ToastHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SelneTix.tools.UuidFormatUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.arcsoft.perfect365.common.PermissionFragment;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.route.CoreServiceRouter;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;

@Route(path = "/feature/makeup/gallery")
public class GalleryActivity extends BaseActivity {

    private GridView gridView;
    private ImageView folderArrowView;

    AdmobManager adBanner;

    private MediaFolder currentFolder;
    private FolderAdapter folderAdapter;
    private final List<MediaFolder> folders = new ArrayList<>();

    private RelativeLayout emptyLayout;

    /**
     * Requested only in video mode, before video capture is launched.
     */
    private static final String[] cameraPermissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
    };
    private ListView folderListView;
    private TextView folderNameView;
    private View permissionLayout;
    private View noMediaLayout;
    View leftActionView;
    View rightActionView;
    private View folderListContainer;
    private MediaAdapter mediaAdapter;
    private final List<MediaItem> mediaItems = new ArrayList<>();
    MediaLoader mediaLoader;

    /**
     * 2 means video mode; any other value means image mode.
     */
    int pickType;
    Bundle extras;
    private View folderSelectorView;
    /**
     * Set when the capture screen returns, so onResume can undo the setPermissionChecked(true)
     * made before launching it.
     */
    private boolean returnedFromCapture;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        initArguments();
        initViews();
        requestPermissionsIfNeeded();

        if (isVideoMode()) {
            TrackingManager.getInstance().logScreen(getString(R.string.screen_name_video_picker));
        }

        // handleMediaPick reuses this bundle for the trim route and creates one if the intent had
        // no extras.
        extras = getIntent().getExtras();
    }

    protected void initArguments() {
        // Resets the stored video folder id on every creation. Video mode therefore opens on the
        // recent folder, while image mode keeps its own saved folder id.
        SettingsPrefs.setCurrentFolderId("recent_folder");
        // A missing "type" extra defaults to 2, video mode.
        pickType = getIntent().getIntExtra("type", 2);
        if (isVideoMode()) {
            mediaLoader = new VideoLoader(this);
        } else {
            mediaLoader = new ImageLoader(this);
        }
        // Only origin code 11 sends video picks to the enhance-trim screen.
        fromElmeTo = getIntent().getIntExtra("extra_from_where", 0) == 11;
    }

    protected void initViews() {
        gridView = (GridView) findViewById(R.id.media_list);
        folderListView = (ListView) findViewById(R.id.sub_folder_list);

        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);

        View addCameraBtn = findViewById(R.id.iv_add_camera);
        addCameraBtn.setOnClickListener(this);

        folderNameView = (TextView) findViewById(R.id.tv_folder);
        folderArrowView = (ImageView) findViewById(R.id.iv_arrow_down);
        folderSelectorView = findViewById(R.id.ll_folder_bar);
        folderSelectorView.setOnClickListener(this);
        noMediaLayout = findViewById(R.id.no_media_ll);
        folderListContainer = findViewById(R.id.sub_folder_rl);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty_layout);


        permissionLayout = findViewById(R.id.permission_layout);
        TextView changeTv = (TextView) findViewById(R.id.tv_tip_change);
        changeTv.setOnClickListener(this);
        rightActionView = findViewById(R.id.share_btn);
        rightActionView.setOnClickListener(this);
        leftActionView = findViewById(R.id.errorBtn);
        leftActionView.setOnClickListener(this);

        // Both adapters hold the same list instances that updateFolders and refreshMediaGrid clear
        // and refill, so notifyDataSetChanged is enough to redraw them.
        folderAdapter = new FolderAdapter(activity, folders, isVideoMode());
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(this::onFolderItemClick);
        mediaAdapter = new MediaAdapter(activity, mediaItems, isVideoMode());
        gridView.setAdapter(mediaAdapter);
        gridView.setOnItemClickListener(this::onMediaItemClick);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start picks up media or permission changes made while the screen was
        // hidden, such as in system settings.
        reloadMedia();
    }

    @Override
    protected void onResume() {
        // Clears the guard set in handleMediaPick, so a new pick works after coming back from the
        // trim screen.
        navigating = false;
        super.onResume();

        if (returnedFromCapture) {
            returnedFromCapture = false;
            setPermissionChecked(false);
        }
    }

    private void reloadMedia() {
        // Without permission, the grid is replaced by the permission prompt and both
        // partial-access buttons are hidden. The banner is loaded in both branches.
        if (hasRequiredPermissions()) {

            mediaLoader.setCallback(this::updateFolders);
            mediaLoader.startLoading();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            noMediaLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            folderSelectorView.setVisibility(View.GONE);
            leftActionView.setVisibility(View.GONE);
            rightActionView.setVisibility(View.GONE);
        }
        loadBannerAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the trim screen. A finished trim is passed back to the caller and the picker
        // closes.
        if (2 == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        } else if (1 == requestCode) {
            returnedFromCapture = true;
            if (data != null && data.getData() != null) {
                // With full access the item is handled at once; with partial or no access a
                // permission request runs first. Both permission callbacks pass true, so
                // handleGalleryResult then goes ahead whichever way the user answers.
                if (hasRequiredPermissions() && !hasPartialMediaAccess()) {
                    handleMediaPick(MediaQuery.findItem(this, data.getData().getPath()));
                } else {
                    checkStoragePermission((result) -> handleGalleryResult(data, result));
                }
            }
        }
    }

    private void handleGalleryResult(Intent data, Boolean granted) {
        if (granted) {
            handleMediaPick(MediaQuery.findItem(this, data.getData().getPath()));
        }
    }

    private void updateFolders(List folders) {
        this.folders.clear();
        this.folders.addAll(filterFolders(folders));
        folderAdapter.notifyDataSetChanged();

        if (!this.folders.isEmpty()) {
            MediaFolder target = null;
            // The current folder is chosen in this order: the folder matching the saved id for
            // this mode; else the previous current folder, looked up again by bucket id in the new
            // list (null if it is gone); else the first folder. Example: with no saved match and
            // the previous folder deleted, the result is folders.get(0).
            String folderId = isVideoMode() ? SettingsPrefs.getCurrentFolderId() : SettingsPrefs.getFolderIdValue();
            if (null != (target = findFolder(folderId))) {
                currentFolder = target;
            } else if (null != currentFolder) {
                currentFolder = findFolder(currentFolder.getBucketId());
            }
            if (currentFolder == null) {
                currentFolder = this.folders.get(0);
            }
            refreshMediaGrid();
            folderNameView.setText(currentFolder.getName());
            emptyLayout.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            folderSelectorView.setVisibility(View.VISIBLE);
            folderSelectorView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            noMediaLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            folderSelectorView.setVisibility(View.GONE);
        }

        // The buttons for changing the partial selection or opening settings appear only with
        // partial access, whatever the folder outcome.
        if (hasPartialMediaAccess()) {
            leftActionView.setVisibility(View.VISIBLE);
            rightActionView.setVisibility(View.VISIBLE);
        } else {
            leftActionView.setVisibility(View.GONE);
            rightActionView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the folder's items into the list the adapter shares; a null current folder leaves the
     * grid as it is.
     */
    private void refreshMediaGrid() {
        if (currentFolder != null) {
            this.mediaItems.clear();
            this.mediaItems.addAll(currentFolder.getItems());
            mediaAdapter.notifyDataSetChanged();
        }
    }

    private MediaFolder findFolder(String folderId) {
        // folderId must not be null; an empty id matches nothing and returns null without
        // scanning.
        if (!folderId.isEmpty()) {
            for (MediaFolder target : folders) {
                if (folderId.equals(target.getBucketId())) {
                    return target;
                }
            }
        }
        return null;
    }

    private void onFolderItemClick(AdapterView parent, View view, int position, long id) {
        // A row click also closes the list through toggleFolderList, since the list is showing
        // when clicked. The choice is saved under this mode's own key.
        currentFolder = folders.get(position);
        refreshMediaGrid();
        toggleFolderList();
        folderNameView.setText(currentFolder.getName());
        if (isVideoMode()) {
            SettingsPrefs.setCurrentFolderId(currentFolder.getBucketId());
        } else {
            SettingsPrefs.setFolderId(currentFolder.getBucketId());
        }
    }

    private void onMediaItemClick(AdapterView parent, View view, int position, long id) {
        selectMedia(position);
    }

    private void selectMedia(int position) {
        // A click position past the end of the current list is ignored.
        if (position >= this.mediaItems.size()) {
            return;
        }
        MediaItem item = mediaItems.get(position);
        handleMediaPick(item);
    }

    private boolean navigating = false;
    private boolean fromElmeTo = false;

    private void handleMediaPick(MediaItem item) {
        if (item == null) {
            return;
        }

        if (isVideoMode()) {
            // Blocks a second navigation until onResume clears the flag.
            if (navigating) {
                return;
            }

            if (!MediaUtils.hasSupportedTrack(item.getDataPath())) {
                ToastHelper.getInstance().show(R.string.video_format_not_support_tip);
                return;
            }

            // Duration is in milliseconds: 999 is rejected with the "too short" tip formatted with
            // 1, while 1000 passes.
            if (item.getDuration() < 1000) {
                String msg = getString(R.string.select_too_short_video_tip);
                msg = UuidFormatUtils.formatSafely(msg, String.valueOf(1));
                ToastUtils.show(msg);
                return;
            }

            // Set only after the checks pass, so a rejected video leaves picking open.
            navigating = true;
            // This route carries only path, id and duration, not the extras bundle or mediaInfo
            // used by the trim route below.
            if (fromElmeTo) {
                TrackingManager.getInstance().logEvent(getString(R.string.v3_event_click),
                        getString(R.string.v3_video_picker),
                        getString(R.string.v3_action_go_to_aienhancetrim));

                new RouteNavigator.PostcardBuilder("/feature/app/aienhancetrim")
                        .putString("videoPath", item.getDataPath())
                        .putString("videoId", item.getId())
                        .putLong("duration", item.getDuration())
                        .withRequestCode(2)
                        .build().launch(this);
                return;
            }

            if (extras == null) {
                extras = new Bundle();
            }

            // The whole item travels in the extras, so MediaItem is stored as a Serializable.
            extras.putSerializable("mediaInfo", item);

            new RouteNavigator.PostcardBuilder("/feature/makeup/trimnew")
                    .putString("videoPath", item.getDataPath())
                    .putString("videoId", item.getId())
                    .putLong("duration", item.getDuration())
                    .withExtras(extras)
                    .withRequestCode(2)
                    .build().launch(this);
        } else {
            // In image mode, only the file path goes back, under "extra_file_name", with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("extra_file_name", item.getDataPath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected String[] getPermissions() {
        // Example: API 34 in video mode requests video, images and user-selected access. API 33 in
        // image mode requests only images. Below 33, both legacy storage permissions are
        // requested.
        if (Build.VERSION.SDK_INT >= 34) {
            return isVideoMode()
                    ? new String[]{Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}
                    : new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT == 33) {
            return isVideoMode()
                    ? new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}
                    : new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    @Override
    protected boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 34) {
            // On API 34+, either full read access for the mode or user-selected access is enough
            // to load media.
            return (isVideoMode() ? hasPermission(Manifest.permission.READ_MEDIA_VIDEO) : hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) ||
                    hasPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        } else {
            return super.hasRequiredPermissions();
        }
    }

    boolean hasPartialMediaAccess() {
        // True only on API 34+ when the mode's full read permission is missing but user-selected
        // access is granted, so only chosen items are visible.
        return Build.VERSION.SDK_INT >= 34 && (isVideoMode() ? !hasPermission(Manifest.permission.READ_MEDIA_VIDEO) : !hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) &&
                hasPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    private boolean isVideoMode() {
        return 2 == this.pickType;
    }

    private void requestStoragePermission() {
        checkStoragePermission(null);
    }

    /**
     * consumer may be null. Both the granted and the denied callback reload media and pass true to
     * the consumer.
     */
    private void checkStoragePermission(Consumer<Boolean> consumer) {
        PermissionFragment.of(getPermissions())
                .setOnGranted(() -> this.onPermissionGranted(consumer))
                .setOnDenied(list -> this.onPermissionDenied(consumer, list))
                .request(getSupportFragmentManager());
    }

    private Unit onPermissionGranted(Consumer consumer) {
        reloadMedia();

        if (consumer != null) {
            consumer.accept(true);
        }
        return null;
    }

    private Unit onPermissionDenied(Consumer consumer, List list) {
        reloadMedia();

        if (consumer != null) {
            consumer.accept(true);
        }
        return null;
    }

    private void requestCameraPermission() {
        // Capture is offered only in video mode; in image mode the camera button does nothing.
        if (!isVideoMode()) {
            return;
        }
        // No denied handler is set, so a refusal ends the flow here.
        PermissionFragment.of(cameraPermissions)
                .setOnGranted(this::onCameraPermissionGranted)
                .request(getSupportFragmentManager());
    }

    private Unit onCameraPermissionGranted() {
        launchCamera();
        return null;
    }

    private void launchCamera() {
        // Returns without launching unless both camera and audio permissions are held.
        if (!hasPermissions(cameraPermissions)) {
            return;
        }

        // The DCIM "Sample Clips" folder is created first; if mkdirs fails, capture is not
        // started.
        File file = new File(Environment.getExternalStoragePublicDirectory("DCIM"), "Sample Clips");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Marked before leaving for the capture app and cleared in onResume once the result
        // returns.
        setPermissionChecked(true);
        startActivityForResult(intent, 1);
    }

    public void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start from whatever Context is passed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startActivity(intent);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this screen's ids are matched.
        super.onClick(v);

        int viewId = v.getId();
        switch (viewId) {
            case R.id.share_btn:
                requestStoragePermission();
                break;
            case R.id.errorBtn:
            case R.id.tv_tip_change:
                openAppSettings(activity);
                break;
            case R.id.iv_add_camera:
                requestCameraPermission();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_folder_bar:
                toggleFolderList();
                break;
        }
    }

    private void toggleFolderList() {
        // isShown is also false when an ancestor is hidden, and in that case the list is made
        // visible.
        if (folderListContainer.isShown()) {
            folderListContainer.setVisibility(View.GONE);
            folderArrowView.setImageResource(R.drawable.ic_arrow_down_black);
        } else {
            folderListContainer.setVisibility(View.VISIBLE);
            folderArrowView.setImageResource(R.drawable.ic_arrows_up);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the base class's own request code triggers a reload.
        if (requestCode == this.requestCode) {
            reloadMedia();
        }
    }

    // Moves the DCIM camera folder to the front, right after the recent folder if present.
    private List<MediaFolder> filterFolders(List<MediaFolder> folderList) {
        if (folderList != null && !folderList.isEmpty()) {
            String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            List<MediaFolder> result = new ArrayList<>();
            MediaFolder cameraFolder = null;
            for (MediaFolder mediaFolder : folderList) {
                // A folder counts as the camera folder only if it is named "camera" in any letter
                // case and its cover path lies under DCIM/Camera, such as ".../DCIM/Camera/a.mp4".
                if ("camera".equalsIgnoreCase(mediaFolder.getName()) && mediaFolder.getCoverPath().toLowerCase().contains((dcimPath.toLowerCase() + "/camera"))) {
                    cameraFolder = mediaFolder;
                } else {
                    result.add(mediaFolder);
                }
            }
            if (cameraFolder != null && !result.contains(cameraFolder)) {
                // Example: [recent, A, Camera] becomes [recent, Camera, A], and [A, Camera]
                // becomes [Camera, A].
                result.add(!result.isEmpty() && "recent_folder".equals(result.get(0).getBucketId()) ? 1 : 0, cameraFolder);
            }
            return result;
        }
        // A null or empty input is returned unchanged.
        return folderList;
    }

    private void loadBannerAd() {
        // For subscribers no ad object is created; the container is hidden and nothing else is set
        // up.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(this)) {
            findViewById(R.id.svAdContainer).setVisibility(View.GONE);
            return;
        }
        // Created on the first reload only; later reloads from onStart reuse it and just call
        // showBanner again.
        if (adBanner == null) {
            adBanner = new AdmobManager();
            // Auto init follows whether the app's core service is ready when the ad object is
            // created.
            adBanner.setAutoInit(CoreServiceRouter.isCoreServiceReady(VideoApplication.getInstance()));

            View adView = findViewById(R.id.btnGoWater);
            adView.setOnClickListener((v) -> onRemoveAdsClick(v));
            AdHelper.attach(this, adView);
        }

        adBanner.showBanner(this, (ViewGroup) findViewById(R.id.svAdMobBannerContainer), (ViewGroup) findViewById(R.id.svAdContainer));
    }


    private void onRemoveAdsClick(View view) {
        SubscribeRouter.launchSubscribe(this, getString(R.string.val_remove_ads), this::onSubscribeResult);
    }

    private void onSubscribeResult(RouteResult result) {
        hideAdContainer();
    }

    public void hideAdContainer() {
        // Hides the ad area only if the subscription is now active; otherwise the banner stays.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(this)) {
            findViewById(R.id.svAdContainer).setVisibility(View.GONE);
        }
    }
}
