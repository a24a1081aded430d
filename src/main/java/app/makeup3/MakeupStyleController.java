/*
 * Keeps the look categories, each category's looks, and the current category and look, and starts
 * downloads of look files. On construction it builds IntensityPanel, loads categories from
 * LookCategoryCache, selects the first category with its leading none entry, and registers on
 * EventBus. selectLook and the panel's tab callback both end in refreshView, which pushes the
 * state to the panel. Downloads started with select record their mission id in a static set. When
 * one finishes, pendingLook is published to the shared FeatureViewModel, or a failure is
 * signalled. release clears that set and unregisters.
 */
package app.makeup3;

import config.ActivityConfig;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.common2.SubscriptionPrefs;
import app.config.PathConfig;
import app.frame.data.FeatureViewModel;
import app.frame.data.LookSelection;
import app.makeup4.EffectManager;
import app.result.ValueHolder;
import app.template.MakeupResources;
import app.template.MakeupTemplateLoader;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.UuidFormatUtils;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.server.respnse.LookCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import downloader.DownloadManager;
import download.mission.Mission;
import download.mission.MissionEntity;

import events.DownloadResult;

import tab.Category;

public class MakeupStyleController {
    ActivityConfig config;

    AppCompatActivity activity;

    public IntensityPanel tabView;

    /**
     * Static, so every controller shares it, and release on any instance also drops ids from
     * downloads another one started.
     */
    static Set<String> pendingTaskIds = new HashSet<>();

    /**
     * Lazily built by getNoneLook; the same object heads every category's look list.
     */
    LookCategory.LookInfo noneLook;

    MakeupTemplateLoader pathResolver;
    public String tag;
    FeatureViewModel viewModel;

    public MakeupStyleController(AppCompatActivity activity, ActivityConfig config) {
        this.config = config;
        this.activity = activity;
        tag = "MakeupIntensity";
        tabView = new IntensityPanel(activity, this);
        pathResolver = new MakeupTemplateLoader();
        // Scoped to the activity, so other components asking the same activity for
        // FeatureViewModel see the selections published here.
        viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // reload can block this thread while LookCategoryCache parses the JSON, if the background
        // load has not filled it yet.
        reload();
        EventBus.getDefault().register(this);
    }

    public static void addPendingTask(String taskId) {
        if (pendingTaskIds == null) {
            pendingTaskIds = new HashSet<>();
        }
        pendingTaskIds.add(taskId);
    }

    public boolean trySelect(String lookNo, String categoryId, boolean checkSelectability) {
        // True whenever the look number is found, even when the subscription check left the
        // selection unchanged.
        return selectLook(lookNo, categoryId, checkSelectability) != null;
    }

    private static boolean downloadFiles(Map<String, File> styleFiles, boolean select) {
        if (styleFiles == null || styleFiles.isEmpty()) {
            return false;
        }

        List<MissionEntity> entities = new ArrayList<>();
        // Each entry downloads its url into the target file's parent folder under the target's
        // name.
        for (String url : styleFiles.keySet()) {
            File file = styleFiles.get(url);
            entities.add(new MissionEntity(url, file.getParent(), file.getName()));
        }

        // Each call uses a fresh random id, and only when select is true is it created as a
        // mission and added to pendingTaskIds, so only those downloads get past the filter in
        // onDLTransactionFinish.
        UUID uuid = UuidFormatUtils.randomUuid();
        Mission mission;
        if (select) {  //仅select的mission垫入待处理
            mission = DownloadManager.getInstance().createMission(uuid.toString(), 2, 512);
            addPendingTask(uuid.toString());
        } else {
            mission = DownloadManager.getInstance().getMission(uuid.toString());
        }
        mission.setUuid(uuid);

        // Returns false without starting when the mission reports it is already running.
        if (mission.isRunning()) {
            return false;
        }

        mission.createGroupTask(entities, 100).start();
        return true;
    }

    LookCategory.LookInfo selectedLook;
    Category selectedCategory;
    /**
     * Look to publish once a selected download succeeds; setSelectedLook keeps it equal to
     * selectedLook, while setPendingLook sets it alone.
     */
    LookCategory.LookInfo pendingLook;
    List<Category> categories = new ArrayList<>();
    /**
     * Maps a category code to its looks, and each list starts with the none look.
     */
    Map<String, List<LookCategory.LookInfo>> looksByCategory = new HashMap<>();

    public static boolean isDownloaded(String lookNo) {
        // For example, a look number L7 is checked at lookDir + "L7/L7.mba", with "L7.mba" under
        // "style" as the bundled name.
        lookNo = MakeupResources.stripExtension(lookNo);
        return FileUtil.existsOrCopy(VideoApplication.getInstance(), PathConfig.lookDir + lookNo + "/" + lookNo + ".mba", lookNo + ".mba", "style");
    }

    public static boolean hasLookFile(String lookNo) {
        lookNo = MakeupResources.stripExtension(lookNo);
        return FileUtil.existsInStyle(VideoApplication.getInstance(), lookNo + ".mba", "style");
    }

    public boolean downloadLook(LookCategory.LookInfo look, boolean select) {
        // False comes both from a null look and from one already on disk, so false does not mean
        // the download failed.
        if (look == null || isDownloaded(look.getLookNo())) {
            return false;
        }
        Map<String, File> files = new HashMap<>();
        files.put(look.fileUrl, new File(PathConfig.lookDir + look.getLookNo() + "/" + look.getLookNo() + ".mba"));
        return downloadFiles(files, select);
    }

    public boolean downloadLookFiles(LookCategory.LookInfo look, boolean select) {
        if (look == null) {
            return false;
        }
        // Unlike downloadLook there is no on-disk check; a null or empty file set from the loader
        // returns false.
        return downloadFiles(pathResolver.loadStyleFiles(look.getLookPath()), select);
    }

    private List<Category> ensureCategories() {
        // Categories are rebuilt only when the map or the tab list is empty.
        if (!hasLooks()) {
            buildCategories();
        }
        return categories;
    }

    private boolean hasLooks() {
        return looksByCategory != null && !looksByCategory.isEmpty() & categories != null && !categories.isEmpty();
    }

    private void buildCategories() {
        List<LookCategory.Category> categoryList = LookCategoryCache.getInstance().getCategories();
        if (categoryList != null && !categoryList.isEmpty()) {
            // categoryIndex is the position in the cached list, counting skipped empty categories,
            // so tab indexes can have gaps.
            for (int categoryIndex = 0; categoryIndex < categoryList.size(); categoryIndex++) {
                LookCategory.Category hairCategory = categoryList.get(categoryIndex);
                if (hairCategory.items == null || hairCategory.items.isEmpty()) {
                    continue;
                }

                // The numeric id becomes a string so that it serves as both Category.code and the
                // map key.
                String categoryId = Integer.toString(hairCategory.categoryId);
                categories.add(new Category(categoryId, hairCategory.categoryName, hairCategory.trackingName, categoryIndex));
                List<LookCategory.LookInfo> styleBaseInfos = new ArrayList<>();
                // Each list gets the none look at index 0, which refreshView selects by default.
                styleBaseInfos.add(getNoneLook());
                for (LookCategory.LookInfo styleBaseInfo : hairCategory.items) {
                    if (hasLookFile(styleBaseInfo.getLookNo())) {  //app自带的look
                        styleBaseInfo.resType = 1;  //不用下载
                    }
                    // key and lookType are written onto the LookInfo objects that
                    // LookCategoryCache also holds.
                    styleBaseInfo.key = styleBaseInfo.getLookNo();
                    styleBaseInfo.lookType = 4;
                    styleBaseInfos.add(styleBaseInfo);
                }
                looksByCategory.put(categoryId, styleBaseInfos);
            }
        }
    }

    protected void reload() {
        // buildCategories appends to categories and looksByCategory without clearing them first.
        buildCategories();
        refreshView();
    }

    public LookCategory.LookInfo getSelectedLook() {
        return selectedLook;
    }

    public boolean isLookUnavailable(String lookNo) {
        Map<String, File> files = pathResolver.loadStyleFiles(lookNo);
        return files == null || files.isEmpty();
    }

    public LookCategory.LookInfo selectLook(String lookNo, String categoryId, boolean checkClickable) {
        LookCategory.LookInfo look = null;
        String foundCategoryId = "";
        if (!TextUtils.isEmpty(lookNo)) {
            // The break ends only the current category's scan, so a look number in several
            // categories resolves to the last one iterated, in HashMap order; the none look "0" is
            // in every category.
            for (Map.Entry<String, List<LookCategory.LookInfo>> entry : looksByCategory.entrySet()) {
                for (LookCategory.LookInfo candidate : entry.getValue()) {
                    if (lookNo.equals(candidate.getLookNo())) {
                        look = candidate;
                        foundCategoryId = entry.getKey();
                        break;
                    }
                }
            }
        }

        Category foundTab = null;
        // With no category given, the category where the look was found is used; if neither is
        // known, no tab is found.
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = foundCategoryId;
        }
        if (!TextUtils.isEmpty(categoryId)) {
            for (Category tab : ensureCategories()) {
                if (categoryId.equals(tab.code)) {
                    foundTab = tab;
                    break;
                }
            }
        }

        // With checkClickable, a missing tab or a pro look for a non-subscriber leaves that part
        // unchanged; otherwise both are overwritten, even with null, and refreshView then swaps a
        // null category for the first one.
        if (checkClickable) {
            if (foundTab != null) {
                setSelectedCategory(foundTab);
            }

            if (look != null){  //付费look仅订阅用户可选
                if (!look.isPro || SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
                    setSelectedLook(look);
                }
            }
        }
        else {
            setSelectedCategory(foundTab);
            setSelectedLook(look);
        }
        refreshView();
        return look;
    }

    public LookCategory.LookInfo getNoneLook() {
        // Built on first use because its name comes from the activity's resources.
        if (noneLook == null) {
            noneLook = new LookCategory.LookInfo();
            noneLook.setLookNO("0");
            noneLook.key = noneLook.getLookNo();
            noneLook.resType = 1;
            noneLook.styleName = activity.getResources().getString(R.string.no_style);
        }
        return noneLook;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        // Ids not started with select, or already handled, are ignored; removing the id makes a
        // repeated event ignored too.
        if (result == null || TextUtils.isEmpty(result.key) || !pendingTaskIds.contains(result.key)) {
            return;
        }

        pendingTaskIds.remove(result.key);

        if (!result.success) {
            viewModel.tintData.setValue(new ValueHolder<>(2));
            ToastUtils.show(R.string.look_download_failed);
            return;
        } else {
            // pendingLook is read at completion time, so a look set in the meantime replaces the
            // one being downloaded.
            viewModel.lookSelectionData.setValue(new LookSelection(pendingLook, "MakeupIntensity"));
        }
    }

    public void release() {
        if (pendingTaskIds != null) {
            pendingTaskIds.clear();
        }
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setPendingLook(LookCategory.LookInfo look) {
        pendingLook = look;
    }

    public void setSelectedCategory(Category category) {
        selectedCategory = category;
    }

    //selectedLook的选择，只能由此处setSelectedLook来统一设置（包括none的清除selectedLook）。
    public void setSelectedLook(LookCategory.LookInfo look) {
        // The look, null included, also goes to EffectManager so the applied effect follows the
        // selection.
        selectedLook = look;
        pendingLook = selectedLook;
        EffectManager.getInstance().setLook(look);
    }

    /**
     * The categories come from the downloaded look list or, without one, from the looks bundled
     * in the assets (global/<lang>/hotStyleInfo.json); the first is taken when none is selected.
     */
    public void refreshView() {
        if (ensureCategories().isEmpty()) {
            return;
        }
        if (selectedCategory == null) {
            // On the first refresh the selection defaults to the first category and its index-0
            // none look.
            selectedCategory = ensureCategories().get(0);
            setSelectedLook(looksByCategory.get(selectedCategory.code).get(0));
            pendingLook = selectedLook;
        } else if(looksByCategory.get(selectedCategory.code) == null) {
            selectedCategory = ensureCategories().get(0);
        }

        // The early return above guarantees a non-empty tab list here, so get(0) cannot fail.
        tabView.updateSelection(ensureCategories(), looksByCategory.get(selectedCategory.code), selectedCategory, selectedLook);
    }
}
