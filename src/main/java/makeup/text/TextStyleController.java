/*
 * Coordinates text-sticker styling in an editing screen: it reacts to feature taps from the shared
 * FeatureViewModel, applies a chosen style, font or texture to the current TextStyleData, and
 * downloads any missing resource files first. Each download is tagged with a task id made of a
 * category prefix, the item key and a random UUID, and the id is kept in pendingKeys so that
 * onDLTransactionFinish handles only its own results and then finishes the selection. Style
 * changes flow through TextViewModel live data into the edit session and, once the text-sticker
 * effect exists, into the TextStickerController, whose listener callbacks feed selection, edit and
 * change flags back. commitEdit turns the needRefresh and pushPending flags into a DesignAction
 * and clears them.
 */
package makeup.text;

import download2.DownloadPaths;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.UuidFormatUtils;
import com.hjq.toast.ToastUtils;
import com.jalsario.sticker.data.StickerMatrixInfo;
import com.jalsario.sticker.data.StickerResourceManager;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.sticker.visual.sticker.Sticker;
import com.jalsario.sticker.visual.sticker.StickerView2;
import com.jalsario.sticker.visual.sticker.TextSticker;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.action.data.MakeupAction;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;
import com.jalsario.video.widget.recyclerView.BaseTabData;

import app.sticker.text.TextStickerController;
import app.sticker.text.TextStyleUtils;
import app.billing.core.PageState;
import app.result.ValueHolder;
import app.makeup4.MakeupConfigHelper;
import app.makeup4.EffectManager;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.common2.SubscribeRouter;
import app.common2.LiveEventBus;
import app.common2.SubscriptionPrefs;
import textstyle.TextStyleHelper;
import events.DownloadResult;
import download.mission.Mission;
import download.mission.MissionEntity;
import downloader.DownloadManager;
import effect.Effect;
import config.ActivityConfig;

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

public class TextStyleController {

    /**
     * Null until ensureStickerEditor finds effect 8 in the session engine; the listener methods
     * that use it without a check only run after it has been set.
     */
    TextStickerController stickerEditor;
    protected FeatureViewModel editorViewModel;
    protected ActivityConfig activityConfig;
    protected AppCompatActivity activity;
    TextViewModel textViewModel;
    Observer<Boolean> dataObserver;
    /**
     * Set when an unlocked sticker changes; commitEdit copies it into the action's needPush and
     * then clears it.
     */
    boolean pushPending;
    /**
     * Blocks a second text editor from opening before onEditTextResult has run for the first.
     */
    boolean editing;
    /**
     * Set by unlocked sticker callbacks or by applying a style that is not an untouched example;
     * cleared when a placement from matrixInfo is applied and on commitEdit.
     */
    boolean needRefresh;
    /**
     * Placement passed to setTextStyle; applyTextData uses it only while its center X is non-zero.
     */
    StickerMatrixInfo matrixInfo;
    /**
     * Task ids of downloads started here; each is removed when its result arrives, success or not.
     */
    protected Set<String> pendingKeys = new HashSet<>();

    /**
     * Both view models are scoped to the activity, so other components of the same activity share
     * these instances. The EventBus registration lasts until onDestroy is called.
     */
    public TextStyleController(AppCompatActivity activity, ActivityConfig activityConfig) {
        this.activity = activity;
        this.activityConfig = activityConfig;
        this.editorViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        this.textViewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(TextViewModel.class);
        EventBus.getDefault().register(this);
        initStickerData();
        bindLiveData();
    }

    /**
     * Results whose key is not in pendingKeys are ignored. "styleAll" must be tested before
     * "style", because it also starts with "style". A "style" success leaves the progress shown,
     * because applyStyleFromData either hides it or starts a second "styleAll" download that hides
     * it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult result) {
        if (result == null) return;
        if (TextUtils.isEmpty(result.key)) return;
        if (pendingKeys.contains(result.key)) {
            if (result.success) {
                if (result.key.startsWith("font")) {
                    hideProgress();
                    onFontSelected(TextTemplateManager.getInstance().getItemData(extractTextContent(result.key), "textFont"));
                } else if (result.key.startsWith("texture")) {
                    hideProgress();
                    onTextureSelected(TextTemplateManager.getInstance().getItemData(extractTextContent(result.key), "textTexture"));
                } else if (result.key.startsWith("styleAll")) {
                    updateTextStyle(null);
                    hideProgress();
                } else if (result.key.startsWith("style")) {
                    applyStyleFromData(TextTemplateManager.getInstance().getItemData(extractTextContent(result.key), "textStyle"));
                }
            } else {
                hideProgress();
                ToastUtils.show(R.string.download_fail);
            }
            pendingKeys.remove(result.key);
        }
    }


    /**
     * Task ids have the form prefix, separator, key, separator, UUID. For
     * "fonttextSeparator12textSeparator" plus a UUID, the split gives three parts and index 1 is
     * "12". With fewer than two parts, the result is "".
     */
    private String extractTextContent(String taskId) {
        String discriminator = "textSeparator";
        String[] items = taskId.split(discriminator);
        if (items.length >= 2) {
            return items[1];
        }
        return "";
    }

    /**
     * Runs once the style package itself is on disk. If its font and texture need no download, the
     * style is applied at once. Otherwise the "styleAll" result applies it later. A style that
     * cannot be parsed only hides the progress.
     */
    private void applyStyleFromData(ItemData data) {
        TextStyleData style = TextStyleHelper.parseTextStyle(data);
        if (style == null) {
            hideProgress();
            return;
        }
        String prefix = "styleAll" + "textSeparator" + data.getKey() + "textSeparator";
        if (!hasStyleResources(style, prefix)) {
            hideProgress();
            updateTextStyle(null);
        }
    }

    /**
     * Returns true only when a font or texture file was missing and a download under prefix was
     * started. It returns false when both are already present, because downloadFiles rejects an
     * empty map.
     */
    private boolean hasStyleResources(TextStyleData style, String prefix) {
        Map<String, File> fileMap = new HashMap<>();
        fileMap.putAll(buildFileMap("textFont", style.getTextFont().getFont()));
        fileMap.putAll(buildFileMap("textTexture", style.getTextTexture().getTexture()));
        return downloadFiles(fileMap, prefix);
    }

    /**
     * Does nothing before the editor exists; resumeEditor clears the flag again.
     */
    public void pauseEditor() {
        if (stickerEditor == null) return;
        stickerEditor.setForceNewSticker(true);
    }

    /**
     * Shows the current sticker again and undoes pauseEditor; a no-op before the editor exists.
     */
    public void resumeEditor() {
        if (stickerEditor == null) return;
        stickerEditor.setCurrentShown(true);
        stickerEditor.setForceNewSticker(false);
        stickerEditor.applyEdit(false, true);
    }

    /**
     * Handles only text items. A paid item with no active subscription opens the subscription page
     * and is not applied. Keys other than style, texture or font are ignored.
     */
    private void onFeatureClicked(ItemFeature itemFeature) {
        if (itemFeature == null) return;
        if (MakeupConfigHelper.isTextItem(itemFeature.getFeatureKey())) {
            if (itemFeature.checkPurchase && !SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
                SubscribeRouter.launchSubscribe(activity, FeatureCodes.nameForId("1501"), null);
                return;
            }
            if ("textStyle".equals(itemFeature.getFeatureKey())) {
                onTextStyleSelected(itemFeature);
            } else if ("textTexture".equals(itemFeature.getFeatureKey())) {
                onTextureSelected(itemFeature);
            } else if ("textFont".equals(itemFeature.getFeatureKey())) {
                onFontSelected(itemFeature);
            }
        }
    }

    /**
     * Progress is signalled through tintData: showProgress sends 1 and this sends 2, paired around
     * each download.
     */
    private void hideProgress() {
        editorViewModel.tintData.setValue(new ValueHolder<>(2));
    }

    private void showProgress() {
        editorViewModel.tintData.setValue(new ValueHolder<>(1));
    }

    /**
     * Reselecting the current item does nothing when it is already usable, either downloaded or
     * the "0" clear item. A reselected item that is not yet downloaded starts its download again.
     * itemSelection must already hold a value.
     */
    private void onTextStyleSelected(ItemFeature feature) {
        if (feature.getKey().equals(textViewModel.itemSelection.getValue().getKey()) && (TextStyleHelper.isDownloaded(feature, "textStyle") || "0".equals(feature.getKey()))) {
            return;
        }

        textViewModel.itemSelection.setValue(feature);
        if ("0".equals(feature.getKey())) {
            updateTextStyle(null);
        } else if (TextStyleHelper.isDownloaded(feature, "textStyle")) {
            updateTextStyle(null);
        } else {
            showProgress();
            loadFiles(feature.getKey(), "textStyle");
        }
    }

    /**
     * A downloaded texture is applied in place to the view model's current style, which must be
     * non-null, and styleUpdates carries it to onStyleChanged. Otherwise the file is downloaded,
     * and on success onDLTransactionFinish calls this again with the same item looked up by key.
     */
    private void onTextureSelected(ItemData feature) {
        if (TextStyleHelper.isDownloaded(feature, "textTexture")) {
            TextStyleData currentStyle = textViewModel.getTextStyle();
            TextStyleHelper.applyTexture(currentStyle, feature);
            currentStyle.tempFeatureKey = "textTexture";
            textViewModel.styleUpdates.setValue(currentStyle);
        } else {
            showProgress();
            loadFiles(feature.getKey(), "textTexture");
        }
    }

    /**
     * Same flow as onTextureSelected: a downloaded font is applied in place and published;
     * otherwise a download starts and its result calls this again.
     */
    private void onFontSelected(ItemData feature) {
        if (TextStyleHelper.isDownloaded(feature, "textFont")) {
            TextStyleData currentStyle = textViewModel.getTextStyle();
            TextStyleHelper.applyFont(currentStyle, feature);
            currentStyle.tempFeatureKey = "textFont";
            textViewModel.styleUpdates.setValue(currentStyle);
        } else {
            showProgress();
            loadFiles(feature.getKey(), "textFont");
        }
    }

    /**
     * Returns false and starts nothing when buildFileMap finds nothing to fetch.
     */
    public boolean loadFiles(String key, String categoryName) {
        Map<String, File> fileMap = buildFileMap(categoryName, key);
        String prefix = buildTaskPrefix(key, categoryName);
        return downloadFiles(fileMap, prefix);
    }

    /**
     * Each map entry is URL to target file; entries whose target has no parent directory are
     * skipped. A fresh UUID gives repeated downloads of the same item distinct ids. The key is
     * registered before the mission starts. A mission already running is not restarted, but true
     * is still returned.
     */
    public boolean downloadFiles(Map<String, File> fileMap, String prefix) {
        if (fileMap.isEmpty()) return false;
        List<MissionEntity> files = new ArrayList<>();
        for (String url : fileMap.keySet()) {
            File path = fileMap.get(url);
            if (path != null && path.getParent() != null) {
                files.add(new MissionEntity(url, path.getParent(), path.getName()));
            }
        }
        UUID uuid = UuidFormatUtils.randomUuid();
        String taskId = prefix + uuid;
        Mission mission = DownloadManager.getInstance().createMission(taskId, 2, 512);
        addPendingKey(taskId);
        mission.setUuid(uuid);
        if (mission.isRunning()) {
            return true;
        }
        mission.createGroupTask(files, 100).start();
        return true;
    }

    /**
     * For key "7" in "textFont" the prefix is "fonttextSeparator7textSeparator". An unknown
     * category gives "", so its result matches no branch in onDLTransactionFinish.
     */
    private String buildTaskPrefix(String key, String categoryName) {
        String prefix = "";
        String discriminator = "textSeparator";
        if ("textTexture".equals(categoryName)) {
            prefix = "texture" + discriminator + key + discriminator;
        } else if ("textFont".equals(categoryName)) {
            prefix = "font" + discriminator + key + discriminator;
        } else if ("textStyle".equals(categoryName)) {
            prefix = "style" + discriminator + key + discriminator;
        }
        return prefix;
    }

    /**
     * The map is empty when the key is empty, no item in the category's tab has that key, the file
     * already exists locally, or the item's URL does not start with "http".
     */
    public static Map<String, File> buildFileMap(String categoryName, String key) {
        String fileUrl, localPath;
        ItemData data;
        Map<String, File> map = new HashMap<>();
        if (!TextUtils.isEmpty(key)) {
            List<MakeupTemplate> templates = TextTemplateManager.getInstance().getItemsByTab(categoryName);
            for (MakeupTemplate template : templates) {
                data = template.getItem();
                if (key.equals(data.getKey())) {
                    localPath = TextStyleHelper.resolvePath(data, categoryName);
                    if (!FileUtil.exists(localPath)) {
                        fileUrl = data.fileUrl;
                        if (fileUrl.startsWith("http"))
                            map.put(fileUrl, new File(localPath));
                    }
                    // only the first item with a matching key is used
                    break;
                }
            }
        }
        return map;
    }

    /**
     * Used for add, change and update callbacks alike. Only unlocked stickers mark the design as
     * needing a refresh. The cast assumes every sticker here is a TextSticker.
     */
    private void onStickerAdded(Sticker sticker) {
        TextSticker textSticker = (TextSticker) sticker;
        if (!textSticker.locked) {
            needRefresh = true;
        }
    }

    private void onStickerSelected(TextSticker sticker) {
        TextStyleData style = stickerEditor.getCurrentStyle();
        refreshTextStyle(style);
    }

    /**
     * With a style, it republishes the style and selects the tab item whose key equals style.id;
     * if no item matches, the selection stays unchanged. Without a style, it publishes a blank
     * example style and selects the clear item at position 0. Publishing reaches applyStyle
     * through the styleLiveData observer.
     */
    private void refreshTextStyle(TextStyleData style) {
        BaseTabData tab;
        if (style != null) {
            tab = TextTemplateManager.getInstance().getItemData(style.id, "textStyle");
            textViewModel.setStyleAndPublish(style);
        } else {
            style = new TextStyleData();
            style.setExample(true);
            textViewModel.setStyleAndPublish(style);
            tab = DownloadPaths.createClearItem();
            tab.pos = 0;
        }
        if (tab != null) {
            ((MutableLiveData) textViewModel.itemSelection).setValue(tab);
        }
    }

    /**
     * Stickers with empty text are ignored. The editor gets the current text only if the user has
     * changed it; otherwise it gets "", so the example text is not prefilled. The zero transition
     * suppresses the opening animation.
     */
    private void openTextEditor(TextSticker sticker) {
        if (editing) return;
        if (sticker == null || TextUtils.isEmpty(sticker.getText())) return;
        editing = true;
        // Stays hidden until onEditTextResult shows it again.
        stickerEditor.setCurrentShown(false);
        new RouteNavigator.PostcardBuilder("/feature/makeup/edittext")
                .putInt("from_where", PageState.FROM_WHERE_DEFAULT)
                .putString("textContent", sticker.getStyleData().isChanged() ? sticker.getText() : "")
                .putInt("textAlign", textViewModel.getTextStyle().getTextFormat().getAlignType())
                .withRequestCode(5)
                .setCallback(this::onEditTextResult)
                .build()
                .launch(activity);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * A missing alignment extra defaults to 2. The text is applied only when it is non-empty and
     * differs from the current content or alignment. postValue delivers the change to observers
     * later on the main thread.
     */
    private void onEditTextResult(RouteResult result) {
        editing = false;
        if (result != null && result.intent != null) {
            String text = result.intent.getStringExtra("textContent");
            int alignType = result.intent.getIntExtra("textAlign", 2);
            TextStyleData styleData = stickerEditor.getTextStyle();
            if (!TextUtils.isEmpty(text) && (!text.equals(styleData.getTextContent()) || alignType != styleData.getTextFormat().getAlignType())) {
                styleData.setExample(false);
                styleData.setChanged(true);
                styleData.setTextContent(text);
                styleData.getTextFormat().setAlignType(alignType);
                styleData.tempFeatureKey = "textEdit";
                textViewModel.postStyle(styleData);
            }
        }
        // Shows the sticker again on every result, including a cancel.
        stickerEditor.setCurrentShown(true);
    }

    /**
     * Observers are tied to the activity lifecycle, so they stop with it. Font and texture changes
     * arrive on styleUpdates, and whole styles arrive on styleLiveData.
     */
    private void bindLiveData() {
        editorViewModel.itemData.observe(activity, this::onFeatureClicked);
        textViewModel.styleLiveData.observe(activity, this::applyStyle);
        textViewModel.styleUpdates.observe(activity, this::onStyleChanged);
    }

    /**
     * Stores the style as current before applying it, so later font or texture edits start from
     * this object.
     */
    private void onStyleChanged(TextStyleData style) {
        textViewModel.setCurrentStyle(style);
        applyTextData(style);
    }

    private void applyStyle(TextStyleData style) {
        applyTextData(style);
    }

    /**
     * The stored placement is used only when its center X is non-zero, and then needRefresh is
     * cleared. ensureStickerEditor runs after applying, so the editor is picked up as soon as the
     * session engine holds effect 8.
     */
    private void applyTextData(TextStyleData data) {
        if (isStyleChanged(data)) {
            needRefresh = true;
        }
        if (matrixInfo != null && matrixInfo.getCenterX() != 0) {
            needRefresh = false;
            activityConfig.getEditSession().applyTextStyle(data, null, matrixInfo, true);
        } else {
            activityConfig.getEditSession().applyTextStyle(data, null, null, true);
        }
        ensureStickerEditor();
    }

    /**
     * False only for an untouched example, that is example true and changed false; any other
     * combination counts as a change.
     */
    private boolean isStyleChanged(TextStyleData data) {
        return !data.isExample() || data.isChanged();
    }

    /**
     * Does nothing once the editor is set. If effect 8 is not in the engine yet, it returns
     * without a listener, and later calls retry. The cast assumes effect 8 is a
     * TextStickerController.
     */
    private void ensureStickerEditor() {
        if (stickerEditor != null) return;
        Effect effect = activityConfig.getEditSession().engine.findEffect(8);
        if (effect == null) return;
        stickerEditor = (TextStickerController) effect;
        stickerEditor.applyEdit(false, true);
        stickerEditor.setListener(new StickerView2.StickerOperationListener() {
            @Override
            public void onStickerAdd(@NonNull Sticker sticker) {
                onStickerAdded(sticker);
                onStickerSelected((TextSticker) sticker);
            }

            @Override
            public void onStickerEdit(@NonNull Sticker sticker) {
                openTextEditor((TextSticker) sticker);
            }

            @Override
            public void onStickerLimit() {
                ToastUtils.show(String.format(activity.getString(R.string.led_max_sticker_count), Integer.valueOf(10)));
            }

            // Sets pushPending only for unlocked stickers; onStickerAdded then sets needRefresh
            // under the same condition.
            @Override
            public void onStickerChange(@NonNull Sticker sticker) {
                if (((TextSticker) sticker).locked == false) {
                    pushPending = true;
                }
                onStickerAdded(sticker);
            }

            @Override
            public void onStickerSelect(@NonNull Sticker sticker) {
                refreshTextStyle(stickerEditor.getTextStyle());
            }

            // Keeps the view model's current style in step with the sticker's own style data.
            @Override
            public void onStickerUpdate(@NonNull Sticker sticker) {
                onStickerAdded(sticker);
                textViewModel.setCurrentStyle(((TextSticker) sticker).getStyleData());
                if (matrixInfo != null) {
                    matrixInfo.reset();
                }
            }

            @Override
            public void onStickerListChange(List<Sticker> sticks) {
                textViewModel.stickerList.setValue(sticks);
            }
        });
    }

    /**
     * Called from the constructor before bindLiveData, so resources are initialised with the
     * application context before any style is applied.
     */
    private void initStickerData() {
        StickerResourceManager.getInstance().init(VideoApplication.getInstance());
    }

    /**
     * Clearing pendingKeys makes late download results fall through the contains check before the
     * bus is unregistered.
     */
    public void onDestroy() {
        if (pendingKeys != null) {
            pendingKeys.clear();
        }
        if (dataObserver != null) {
            LiveEventBus.getProState().removeObserver(dataObserver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * An action is built only when something changed and the editor exists. Both flags are cleared
     * either way, so a commit without an editor discards them.
     */
    public void commitEdit() {
        if (needRefresh || pushPending) {
            if (stickerEditor != null) {
                MakeupAction.DesignAction action = new MakeupAction.DesignAction("1501");
                action.needPush = pushPending;
                action.assignData(stickerEditor.getStickers());
                EffectManager.getInstance().setTextAction(action);
            }
        }
        needRefresh = false;
        pushPending = false;
        if (stickerEditor != null) {
            stickerEditor.applyEdit(true, false);
            stickerEditor.refresh();
        }
    }

    /**
     * Recreates the set if it is null, so keys can still be added after a reset.
     */
    public void addPendingKey(String taskId) {
        if (pendingKeys == null)
            pendingKeys = new HashSet<>();
        pendingKeys.add(taskId);
    }

    /**
     * A null action clears all stickers without calling applyEdit. Nothing happens while effect 8
     * is not yet in the engine.
     */
    public void applyDesign(MakeupAction.DesignAction action, boolean editMode) {
        ensureStickerEditor();
        if (stickerEditor == null) return;
        if (action == null) {
            stickerEditor.setStickers(null, true);
        } else {
            stickerEditor.setStickers(action.stickers, true);
            stickerEditor.applyEdit(editMode, true);
        }
    }

    /**
     * Ignores null and the "0" clear item. The placement is stored before updateTextStyle
     * publishes, so applyTextData can use it. A non-empty content replaces the sticker's text.
     */
    public void setTextStyle(ItemData data, StickerMatrixInfo matrixInfo, String content) {
        if (data == null) return;
        if ("0".equals(data.getKey())) return;
        this.matrixInfo = matrixInfo;
        textViewModel.itemSelection.setValue(data);
        updateTextStyle(content);
        if (stickerEditor != null) {
            stickerEditor.applyEdit(true, true);
        }
    }

    /**
     * Builds a style from the selected item, or a blank one for "0". The current sticker's
     * alignment and example flag carry over. A non-example sticker keeps its own text and is
     * marked changed when that text differs from the template's. An explicit content wins;
     * otherwise an empty text falls back to the example string.
     */
    private void updateTextStyle(String content) {
        TextStyleData bean;
        if ("0".equals(textViewModel.itemSelection.getValue().getKey())) {
            bean = new TextStyleData();
        } else {
            bean = TextStyleHelper.parseTextStyle(textViewModel.itemSelection.getValue());
            bean.setChanged(true);
        }
        bean.id = textViewModel.itemSelection.getValue().getKey();
        if (stickerEditor != null) {
            TextStyleData currentBean = stickerEditor.getTextStyle();
            if (currentBean != null) {
                bean.getTextFormat().setAlignType(currentBean.getTextFormat().getAlignType());
                bean.setExample(currentBean.isExample());
                if (!currentBean.isExample()) {
                    if (!TextStyleUtils.equalsOrBothEmpty(currentBean.getTextContent(), bean.getTextContent())) {
                        bean.setChanged(true);
                    }
                    bean.setTextContent(currentBean.getTextContent());
                }
            } else {
                bean.setExample(true);
            }
        }
        if (TextUtils.isEmpty(content)) {
            if (TextUtils.isEmpty(bean.getTextContent())) {
                bean.setTextContent(activity.getString(R.string.text_example));
            }
        } else {
            bean.setTextContent(content);
        }
        bean.tempFeatureKey = "textStyle";
        textViewModel.setStyleAndPublish(bean);
    }
}
