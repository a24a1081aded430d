package app.makeup4;

import android.content.Intent;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.IntensityBar;
import com.jalsario.video.feature.server.respnse.FeatureInfo;
import com.jalsario.video.feature.server.respnse.LookCategory;

import callback.ResultCallback;
import app.config.PrefHelper;
import app.dialogs.DialogFactory;
import app.common2.LiveEventBus;
import app.makeup2.MakeupPanel;
import app.common2.SubscriptionPrefs;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureFragmentFactory;
import app.frame.data.FeatureViewModel;
import app.frame.data.ItemState;
import app.frame.data.LookSelection;
import app.frame.data.MakeupTab;
import app.frame.data.MakeupItem;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;
import app.video.playback.MediaSource;
import app.video.playback.PlaybackController;
import app.video.playback.VideoPlayer;
import app.dialogs.DialogOption;
import makeup.ui.BaseFragment;
import makeup.ui.LookAdapter;
import com.jalsario.video.feature.makeup.visual.contour.ContourParameter;
import com.jalsario.video.feature.makeup.visual.contour.ContourSessionHelper;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;

import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The makeup editor screen's side of the feature panels: lists the features of the tab that
 * {@link MakeupTabPresenter} selects ({@link FeatureViewModel#titleData}), opens a feature's panel
 * from {@link FeatureFragmentFactory} and closes it, turns each panel's choice
 * ({@link FeatureViewModel#paramData}) into a makeup item on the edit session, hands the intensity
 * bar's value on as {@link FeatureViewModel#itemStateData}, keeps the applied makeup for undo and
 * redo, shows the video without makeup while compare is held, resets every effect, and drives the
 * player (seek, play state) and the leave dialog for the activity.
 */
public class MakeupEditorController {

    public boolean applyBlush;

    private final AppCompatActivity activity;
    private final MakeupController controller;
    private final FeatureViewModel viewModel;
    private final Observer<FeatureEntry> paramObserver = this::onFeatureEntry;
    private final Observer<LookSelection> lookObserver = this::onLookSelected;
    private final Observer<ContourParameter> contourObserver = this::onContourEvent;
    private final Observer<String> tabObserver = this::showFeatures;
    private final FeatureFragmentFactory fragmentFactory;
    private final ViewGroup featureMenu;
    private final ViewGroup panelContainer;
    private final View panelClose;
    private final IntensityBar intensityBar;
    private String panelTag;
    /** The faves tab's strip of saved looks and its view; made on first use. */
    private LookAdapter myLooks;
    private View myLooksView;
    /** The face-paint panel, a view of its own rather than a fragment; made on first use. */
    private MakeupPanel facePaintPanel;
    /** The makeup after each applied change; index is the one shown. */
    private final List<MakeupItemDictionary> history = new ArrayList<>();
    private int historyIndex = -1;
    private final View undo;
    private final View redo;
    private Intent intent;
    private long durationMs;

    public MakeupEditorController(AppCompatActivity activity, MakeupController controller) {
        this.activity = activity;
        this.controller = controller;
        this.viewModel = new ViewModelProvider(activity, activity.getDefaultViewModelProviderFactory()).get(FeatureViewModel.class);
        viewModel.paramData.observe(activity, paramObserver);
        viewModel.lookSelectionData.observe(activity, lookObserver);
        viewModel.contourData.observe(activity, contourObserver);

        fragmentFactory = new FeatureFragmentFactory(controller);
        featureMenu = activity.findViewById(R.id.makeup_feature_menu);
        panelContainer = activity.findViewById(R.id.makeup_panel_container);
        panelClose = activity.findViewById(R.id.makeup_panel_close);
        panelClose.setOnClickListener(v -> closePanel());
        intensityBar = activity.findViewById(R.id.makeup_intensity_bar);
        intensityBar.listener = this::onIntensityChanged;
        viewModel.titleData.observe(activity, tabObserver);
        new MakeupTabPresenter(activity);

        undo = activity.findViewById(R.id.makeup_undo);
        undo.setOnClickListener(v -> undo());
        redo = activity.findViewById(R.id.makeup_redo);
        redo.setOnClickListener(v -> redo());
        activity.findViewById(R.id.makeup_compare).setOnTouchListener(this::onCompareTouch);
        activity.findViewById(R.id.makeup_reset).setOnClickListener(v -> reset());
        updateHistoryButtons();
    }

    /** Records the makeup now on the session as the newest step; steps that were undone are dropped. */
    private void record() {
        if (EffectManager.getInstance().engine == null) {
            return;
        }
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(EffectManager.getInstance().engine.copyMakeupItems());
        historyIndex = history.size() - 1;
        updateHistoryButtons();
    }

    public void undo() {
        if (historyIndex > 0) {
            show(--historyIndex);
        }
    }

    public void redo() {
        if (historyIndex < history.size() - 1) {
            show(++historyIndex);
        }
    }

    private void show(int index) {
        EffectManager.getInstance().engine.setMakeupItems(new MakeupItemDictionary(history.get(index)));
        controller.refreshPreview();
        updateHistoryButtons();
    }

    private void updateHistoryButtons() {
        undo.setEnabled(historyIndex > 0);
        redo.setEnabled(historyIndex < history.size() - 1);
    }

    /** While compare is held, the preview shows the video without makeup. */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onCompareTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            EffectManager.getInstance().setEnabled(action != MotionEvent.ACTION_DOWN);
            controller.resetSession();
            controller.refreshPreview();
        }
        return true;
    }

    /** Takes every effect off the video, as a step that can be undone. */
    public void reset() {
        if (history.isEmpty()) {
            record();
        }
        controller.resetAllEffects();
        record();
    }

    /**
     * The selected tab's content: the looks strip for the looks tab ("000"), the presets' list for
     * the presets tab ("017", its one feature "preset"), else one button for each feature of the tab.
     */
    private void showFeatures(String tabKey) {
        closePanel();
        featureMenu.removeAllViews();
        panelContainer.removeAllViews();
        if ("-001".equals(tabKey)) {
            showMyLooks();
            return;
        }
        if ("000".equals(tabKey) || "017".equals(tabKey)) {
            View looks = "000".equals(tabKey) ? controller.lookRepository.tabView.getView() : controller.styleSetController.getView();
            if (looks.getParent() != null) {
                ((ViewGroup) looks.getParent()).removeView(looks);
            }
            panelContainer.addView(looks);
            if ("017".equals(tabKey)) {
                controller.setCurrentKey("preset");
            }
            return;
        }
        Map<String, String> features = FeatureCodes.categoryCodes.get(tabKey);
        if (features == null) {
            return;
        }
        for (String key : features.keySet()) {
            addMenuButton(FeatureCodes.nameForKey(key), v -> openPanel((String) v.getTag())).setTag(key);
        }
    }

    /** A text button on the tab's feature menu. */
    private TextView addMenuButton(CharSequence text, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(android.view.Gravity.CENTER);
        button.setPadding(24, 0, 24, 0);
        button.setOnClickListener(listener);
        featureMenu.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    /**
     * Opens the feature's panel, made by the fragment factory under the feature's tag; a feature
     * with no panel (a slider feature such as whiten or glow) takes the intensity bar alone.
     */
    public void openPanel(String key) {
        String tag = FeatureFragmentFactory.fragmentTagFor(key);
        Fragment fragment = TextUtils.isEmpty(tag) ? null : fragmentFactory.createFragment(tag);
        closePanel();
        controller.setCurrentKey(key);
        if (history.isEmpty()) {
            record();
        }
        if ("FPaint3D".equals(key)) {
            if (facePaintPanel == null) {
                facePaintPanel = new MakeupPanel(activity, controller);
            }
            panelContainer.removeAllViews();
            panelContainer.addView(facePaintPanel.tabView.getRootView());
            facePaintPanel.restoreState();
            featureMenu.setVisibility(View.GONE);
            panelClose.setVisibility(View.VISIBLE);
            LiveEventBus.getVisibility().setValue(Boolean.TRUE);
            return;
        }
        if (fragment == null) {
            intensityBar.setVisibility(View.VISIBLE);
            return;
        }
        panelContainer.removeAllViews();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.makeup_panel_container, fragment, tag)
                .commitNow();
        // The panel is told the item the session holds for its key, and selects it; the layout
        // panel, told it is shown (kind 7), lists the chosen layout's category.
        viewModel.paramSecondData.setValue("layout".equals(key) ? FeatureEntry.ofSeven(key) : heldEntry(key));
        panelTag = tag;
        featureMenu.setVisibility(View.GONE);
        panelClose.setVisibility(View.VISIBLE);
        intensityBar.setVisibility(View.VISIBLE);
    }

    /**
     * The item the session holds for a panel's key, in the form the panels read: its template
     * (lookInfo, featureInfo; "none" when it has none), its colour (selector; 1, "none", when it
     * has none) and its hair colour (tab). A panel of two sides (eye shadow, liner, lashes, glitter) gets
     * the upper side, with the lower as the entry's parent. Where the session names a variant (a
     * lip finish, a foundation, a lip liner), that is the entry's key.
     */
    private static FeatureEntry heldEntry(String key) {
        boolean twoSided = "Shadow".equals(key) || "Liners".equals(key) || "Lashes".equals(key) || MakeupConfigHelper.isGlitter(key);
        FeatureEntry entry = heldSide(key, twoSided ? 1 : 0);
        entry.parent = twoSided ? heldSide(key, 2) : null;
        return entry;
    }

    private static FeatureEntry heldSide(String key, int templateType) {
        MakeupItem asked = MakeupItem.createFlagged("", templateType == 1);
        MakeupItem held = EffectManager.getInstance().getItem(MakeupConfigHelper.isLipstick(key) ? "Lipstick" : key, asked);
        held = held == null ? asked : held;
        MakeupTemplate template = MakeupConfigLoader.isNoneValue(held.effectKey)
                ? MakeupTemplate.createNone(templateType) : MakeupTemplate.of(held.effectKey, "", templateType);
        FeatureEntry entry = FeatureEntry.ofLookSelector(template, new ValueSelector(held.value),
                TextUtils.isEmpty(asked.name) ? key : asked.name);
        entry.featureInfo = new FeatureInfo();
        entry.featureInfo.key = entry.featureInfo.templateName = held.effectKey;
        entry.tab = new MakeupTab();
        entry.tab.key = held.effectKey;
        return entry;
    }

    /** Closes the open panel, if any, and shows the tab's features again. */
    public void closePanel() {
        if (panelTag != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(panelTag);
            if (fragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
            // The panels listen for their views' life, so the closed one has stopped; the entry it
            // was told is dropped, so that the next panel is not handed it before its views are bound.
            viewModel.paramSecondData.removeObservers(activity);
            viewModel.paramSecondData.setValue(FeatureEntry.ofNone(""));
            panelTag = null;
        }
        if (facePaintPanel != null && facePaintPanel.tabView.getRootView().getParent() == panelContainer) {
            panelContainer.removeView(facePaintPanel.tabView.getRootView());
        }
        featureMenu.setVisibility(View.VISIBLE);
        panelClose.setVisibility(View.GONE);
        intensityBar.setVisibility(View.GONE);
    }

    /** The tag of the open panel; null when none is open. */
    public String getPanelTag() {
        return panelTag;
    }

    /** The intensity bar's value applies to the open panel's feature; eventType 2 is the release. */
    private void onIntensityChanged(IntensityBar bar, float intensity, int eventType) {
        ItemState state = ItemState.createWithValue(Math.round(intensity));
        state.extra = eventType;
        viewModel.itemStateData.setValue(state);
        if (eventType == 2) {
            record();
        }
    }

    public static BaseFragment findFragment(AppCompatActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * A panel's choice: the entry's key names the makeup item; the entry carries its template,
     * colour or value. The current key stays the open panel's feature, which the intensity
     * changes are filed under (a panel's entries may name a variant, e.g. "Lipliner_lined"), unless
     * a bare feature entry (kind 4) picks another feature of the panel.
     */
    private void onFeatureEntry(FeatureEntry entry) {
        if (entry == null) {
            return;
        }
        if ("stickers".equals(entry.key) || "overlay".equals(entry.key)) {
            // A sticker or overlay goes on its effect layer; "none" takes it off.
            (("stickers".equals(entry.key)) ? controller.stickerController : controller.overlayController)
                    .applyEffect(entry.lookInfo == null ? "0" : entry.lookInfo.key, 255);
            return;
        }
        if ("ui_filter".equals(entry.key)) {
            // A filter goes on the filter layer at full intensity; "none" takes it off.
            controller.uiFilter.applyEffect(entry.lookInfo == null ? "0" : entry.lookInfo.key, 100);
            return;
        }
        if (entry.kind == 6 || "AdjustGroup".equals(entry.key)) {
            // The adjust panel picks the slider the intensity bar moves; "none" clears every slider.
            if (entry.kind == 6) {
                controller.getAdjustSliders().setName(entry.key);
            } else {
                controller.getAdjustSliders().setValues(null);
            }
            return;
        }
        MakeupItem item = toMakeupItem(entry);
        if (item != null) {
            // Every lip finish is an item of the one lipstick session; the item's name says which finish.
            controller.applyMakeupItem(item, MakeupConfigHelper.isLipstick(entry.key) ? "Lipstick" : entry.key, null);
            record();
        } else {
            if (entry.kind == 4) {
                // A feature picked inside the panel (eye brighten's whites, iris …): the intensity bar now moves it.
                controller.setCurrentKey(entry.key);
            }
            controller.refreshPreview();
        }
    }

    /**
     * The contour panel's edit, on the contour session's highlight or shadow side (the open
     * feature): kind 0 the area (its index is the area type's ordinal plus one), 1 the template,
     * 2 the colour. An area sent with the flag off only re-targets the session.
     */
    private void onContourEvent(ContourParameter event) {
        if (event == null) {
            return;
        }
        APLMakeupItemEditSession session = EffectManager.getInstance().getEditSessionByKey(controller.getCurrentKey());
        boolean highlight = controller.isHighlightMode();
        if (event.dataType == 0) {
            ContourSessionHelper.setArea(session, highlight, APLItemsEditSessionInterface.APLMakeupContourAreaType.values()[event.intValue - 1], event.isEnabled());
            return;
        }
        if (event.dataType == 1) {
            ContourSessionHelper.setTemplate(session, highlight, event.textValue, true);
        } else {
            ContourSessionHelper.setColor(session, highlight, new ValueSelector(event.intValue), true);
        }
        controller.refreshPreview();
        record();
    }

    private static MakeupItem toMakeupItem(FeatureEntry entry) {
        switch (entry.kind) {
            case 0:
                return MakeupItem.createWithKey(entry.key, "none");
            case 1:
                return entry.selector == null ? null : MakeupItem.fromSelector(entry.selector, entry.key);
            case 2:
                if (entry.lookInfo != null) {
                    return MakeupItem.fromKeyUpper(entry.lookInfo, entry.key);
                }
                if (entry.featureInfo != null) {
                    return MakeupItem.createWithKey(entry.key, entry.featureInfo.key);
                }
                return null;
            case 3:
                if (entry.param == null || entry.selector == null) {
                    return null;
                }
                return MakeupItem.fromSelector(entry.selector, entry.param.key);
            case 4:
                if (entry.tab != null) {
                    MakeupItem hair = MakeupItem.createWithKey(entry.key, entry.tab.key);
                    hair.tab = entry.tab;
                    return hair;
                }
                return entry.lookInfo == null ? null : MakeupItem.fromKeyLayer(entry.lookInfo, entry.key);
            default:
                return null;
        }
    }

    /**
     * A tapped look (position 3) or a look whose download finished (position 1): expressions go
     * on top of the makeup, other looks replace it once their file is on disk. The strips are
     * then told the selection; a saved look takes the intensity bar. A long tap on the selected
     * saved look (position 2) offers rename and delete.
     */
    private void onLookSelected(LookSelection selection) {
        if (selection == null || selection.lookInfo == null) {
            return;
        }
        if (selection.position == 2) {
            if ("MakeupMyLook".equals(selection.title)) {
                editMyLook(selection.lookInfo);
            }
            return;
        }
        LookCategory.LookInfo look = selection.lookInfo;
        if ("Expressions".equals(selection.title)) {
            controller.setCurrentKey("Expressions");
            controller.selectLook(look);
        } else {
            if (look.resType != 1 && look.lookType != 2) {
                controller.lookRepository.setPendingLook(look);
                if (controller.lookRepository.downloadLook(look, true)) {
                    // The repository posts the look again when its file has arrived.
                    return;
                }
            }
            if (history.isEmpty()) {
                record();
            }
            // A chosen look is not a user edit of the makeup: the look stays selected.
            controller.setKeepState(true);
            controller.applyLookInfo(look, false, true);
            record();
            if ("MakeupMyLook".equals(selection.title)) {
                controller.setCurrentKey("MakeupMyLook");
                intensityBar.setVisibility(View.VISIBLE);
            }
        }
        viewModel.lookSelectionSecondData.setValue(selection);
    }

    /** The faves tab: the saved looks' strip, and a button that saves the makeup on the video as a look. */
    private void showMyLooks() {
        if (myLooks == null) {
            myLooksView = android.view.LayoutInflater.from(activity).inflate(R.layout.layout_mk_tab_top, panelContainer, false);
            myLooksView.findViewById(R.id.tab_layout).setVisibility(View.GONE);
            myLooks = new LookAdapter(activity, myLooksView.findViewById(R.id.recycler_view), "MakeupMyLook");
        }
        myLooks.setItemsWithKey(controller.getLookList(false), myLooks.getSelectedKey(), false);
        panelContainer.addView(myLooksView);
        addMenuButton(activity.getString(R.string.save),
                v -> controller.loadPresetBytes(lookNo -> activity.runOnUiThread(() -> onMyLookSaved(lookNo))));
    }

    /** A saved look joins the strip as the selected one; null when it was not saved. */
    private void onMyLookSaved(String lookNo) {
        LookCategory.LookInfo look = controller.findLookByKey(lookNo);
        if (look != null) {
            myLooks.setItemsWithKey(controller.getLookList(false), lookNo, false);
            viewModel.lookSelectionSecondData.setValue(new LookSelection(look, "MakeupMyLook"));
        }
    }

    /** Offers rename (a name typed in a dialog) and delete for a saved look; the strip then shows the change. */
    private void editMyLook(LookCategory.LookInfo look) {
        ResultCallback<Boolean> refresh = done -> myLooks.setItemsWithKey(controller.getLookList(false), myLooks.getSelectedKey(), false);
        DialogFactory.createOptionsDialog(activity, new DialogOption(activity.getString(R.string.makeup_look_rename), "", 1),
                new DialogOption(activity.getString(R.string.makeup_look_delete), "", 2), option -> {
                    if (option == 1) {
                        DialogFactory.createMaterialDialog(activity, activity.getString(R.string.makeup_look_rename), "", "",
                                look.styleName, 20, true, false,
                                (dialog, input) -> controller.renameLook(refresh, look.getLookNo(), input.toString()), null).show();
                    } else if (option == 2) {
                        controller.deleteLook(refresh, look.getLookNo());
                    }
                }).show();
    }

    public void handleIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Asks before leaving an edited video, unless the user chose not to be asked again: delete (1)
     * reports true to leave, save (2) goes where the header's Export goes, cancel (3) stays.
     */
    public void requestSaveHint(ResultCallback<Boolean> callback) {
        if (!isProMode() || PrefHelper.isActionDone(activity, "save_hint_not_shown", false)) {
            callback.accept(Boolean.TRUE);
            return;
        }
        DialogFactory.showSafely(DialogFactory.createChoiceDialog(activity, choice -> {
            if (choice == 2) {
                activity.findViewById(R.id.layout_header_export).performClick();
            }
            callback.accept(choice == 1);
        }));
    }

    /** True once the video carries edits that leaving would lose. */
    public boolean isProMode() {
        return controller.stateDirty;
    }

    public boolean isPlaying() {
        VideoPlayer player = PlaybackController.getInstance().getPlayer();
        return player != null && player.isPlaying();
    }

    /** Shows the first frame of the loaded video. */
    public void seekPlayer(MediaSource source, long durationMs) {
        this.durationMs = durationMs;
        seekTo(0);
    }

    public long getDurationMs() {
        return durationMs;
    }

    /** Shows the frame at {@code positionMs} and moves the player there. */
    public void seekTo(int positionMs) {
        VideoPlayer player = PlaybackController.getInstance().getPlayer();
        if (player == null || controller.getEditSession() == null) {
            return;
        }
        long positionUs = positionMs * 1000L;
        player.seekAndRender(controller.getEditSession().engine, positionUs);
        player.seek(positionUs, null);
    }

    /** A subscriber sees no pro locks: the panels are told the pro state. */
    public void hideRootIfVip() {
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            LiveEventBus.getProState().setValue(Boolean.TRUE);
        }
    }

    public void release() {
        viewModel.paramData.removeObserver(paramObserver);
        viewModel.lookSelectionData.removeObserver(lookObserver);
        viewModel.contourData.removeObserver(contourObserver);
        viewModel.titleData.removeObserver(tabObserver);
        if (facePaintPanel != null) {
            facePaintPanel.release();
        }
    }
}
