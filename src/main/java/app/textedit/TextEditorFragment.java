/*
 * Hosts the text-style editor: a tab strip whose tabs come from TextTemplateManager, and a content
 * area that shows the panel for the chosen tab. onViewCreated fetches the activity-scoped view
 * models, builds one panel per style key and observes the shared state. selectTab then swaps
 * panels, using loadingState as the record of the current tab. onTabSelect refuses taps while the
 * sticker list is empty, and an emptied list or a text-item feature update sends the editor back
 * to the first tab. onDestroy releases every panel.
 */
package app.textedit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.flyco.tablayout.SlidingTabLayout;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.makeup4.MakeupConfigHelper;
import app.frame.data.MakeupTemplate;
import makeup.text.TextTemplateManager;
import makeup.text.TextViewModel;
import makeup.ui.BaseFragment;
import tab.Category;
import tab.TabListener;
import textstyle.TextStyleHelper;

public class TextEditorFragment extends BaseFragment implements TabListener {
    // vms
    FeatureViewModel textViewModel;
    TextViewModel editorState;

    // tabs
    SlidingTabLayout tabLayout;

    // content
    FrameLayout contentContainer;
    Map<String, StylePanel> panels;

    private StylePanel findPanel(String key) {
        // Returns null for an empty key, or before onViewCreated has built the map.
        if(panels==null || TextUtils.isEmpty(key)) {
            return null;
        }
        return panels.get(key);
    }

    /**
     * Categories posted on errorState are treated as requests to show that tab.
     */
    private void onTabRequested(Category category){
        selectTab(category);
    }
    private void onTabListChanged(List<?> stickers){
        // Only a null or empty list resets the tab; a non-empty list leaves the current tab alone.
        if(stickers==null || stickers.isEmpty()) {
            selectDefaultTab();
        }
    }
    private void onStyleUpdated(FeatureEntry entry){
        // For a text-item entry the editor starts over: the first "textStyle" template becomes the
        // selected item, a default style is published and the first tab is shown.
        if(MakeupConfigHelper.isTextItem(entry.key)) {
            this.editorState.itemSelection.setValue(((MakeupTemplate) TextTemplateManager.getInstance().getItemsByTab("textStyle").get(0)).getItem());
            this.editorState.setStyleAndPublish(TextStyleHelper.createDefaultTextStyle(getContext()));
            selectDefaultTab();
        }
    }

    public static TextEditorFragment newInstance() {
        TextEditorFragment fragment = new TextEditorFragment();
        return fragment;
    }

    private void destroyPanels() {
        // Each panel first drops its LiveData observers and then gets its release call.
        if(panels!=null && !panels.isEmpty()) {
            for(Map.Entry<String,StylePanel> entry:panels.entrySet()) {
                entry.getValue().removeObservers();
                entry.getValue().release();
            }
        }
    }

    private void selectDefaultTab() {
        selectTab((Category) TextTemplateManager.getInstance().getTabs().get(0));
    }
    private void selectTab(Category category) {
        // Selecting the tab already recorded in loadingState does nothing, so the panel is not
        // detached and re-attached.
        if(editorState.loadingState.getValue()!=null && editorState.loadingState.getValue().code.equals(category.code))
            return;
        this.tabLayout.setCurrentTab(category);
        editorState.loadingState.setValue(category);

        // The previous panel's container has to leave this parent first, because a view that still
        // has a parent cannot be added again when its tab is chosen later.
        contentContainer.removeAllViews();
        // Relies on every tab code having an entry in panels, such as "textBlend" mapping to
        // BlendStylePanel.
        findPanel(category.code).attachView(contentContainer);
    }

    @Override
    public void onTabSelect(Category category) {
        if(editorState.stickerList.getValue()==null || editorState.stickerList.getValue().isEmpty()) {
            // With no text to edit, the strip is moved back to the first tab and a toast asks for
            // text to be added first.
            tabLayout.setCurrentTab((Category) TextTemplateManager.getInstance().getTabs().get(0));
            ToastUtils.show(R.string.add_text_first);
            return;
        }
        selectTab(category);
    }

    @Override
    public void onTabReselect(Category category) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_editor,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyPanels();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewModel=new ViewModelProvider(requireActivity(),new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        editorState = new ViewModelProvider(requireActivity(),new ViewModelProvider.NewInstanceFactory()).get(TextViewModel.class);
        tabLayout=view.findViewById(R.id.feature_tab_layout);
        tabLayout.setOnTabListener(this);
        tabLayout.setTabData(TextTemplateManager.getInstance().getTabs());
        contentContainer=view.findViewById(R.id.content_container);

        // Keys match the style keys the panels pass to StylePanel, and each panel builds its view
        // only on its first attach.
        panels=new HashMap<>();
        panels.put("textStyle",new TextStylePanel(requireActivity()));
        panels.put("textFill",new TextFillFeature(requireActivity()));
        panels.put("textColor",new ColorStylePanel(requireActivity()));
        panels.put("textGradient",new TextGradientFeature(requireActivity()));
        panels.put("textTexture",new TextureStylePanel(requireActivity()));
        panels.put("textFormat",new TextFormatFeature(requireActivity()));
        panels.put("textFont",new TextFontFeature(requireActivity()));
        panels.put("textBlend",new BlendStylePanel(requireActivity()));
        panels.put("textBorderThickness",new BorderThicknessStylePanel(requireActivity()));
        panels.put("textShadow",new TextShadowFeature(requireActivity()));
        panels.put("textSpacing",new TextSpacingFeature(requireActivity()));

        // The fragment's view is the lifecycle owner, so these observers are removed when the
        // view is destroyed.
        this.editorState.errorState.observe(getViewLifecycleOwner(),this::onTabRequested);
        this.editorState.stickerList.observe(getViewLifecycleOwner(),this::onTabListChanged);
        this.textViewModel.paramSecondData.observe(getViewLifecycleOwner(),this::onStyleUpdated);
    }
}
