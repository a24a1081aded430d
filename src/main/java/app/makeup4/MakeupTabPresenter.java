/*
 * Builds the makeup tab bar and keeps it, the shared FeatureViewModel and the help queue in step.
 * A tab is chosen either by touch, through onTabSelect, or by a key posted to the view model's
 * subtitleData. Both paths end in selectTab, which highlights the tab whose code equals the key,
 * posts the key to titleData and queues any help for that tab. Tabs are identified by string codes
 * such as "000" for looks, not by their position.
 */
package app.makeup4;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.video.R;

import app.analytics.TrackingManager;
import app.config.DialogHelper;
import app.frame.data.FeatureViewModel;
import app.help.GuideQueue;
import app.help.ProTemplateGuide;
import app.ui.enhance.EnhanceHelper;
import tab.Category;
import tab.TabListener;

import segment.SegmentEngine;

import java.util.ArrayList;
import java.util.List;

public class MakeupTabPresenter implements TabListener {

    Category editTab;
    Category facePaintTab;
    Context context;
    List<Category> tabs;
    SlidingTabLayout tabLayout;
    Category hairTab;
    Category presetTab;
    FeatureViewModel viewModel;

    public MakeupTabPresenter(AppCompatActivity activity) {

        context = activity;

        tabLayout = activity.findViewById(R.id.f_makeup_menu_tab);
        tabLayout.setOnTabListener(this);
        // createTabs must fill tabs before selectTab runs, since selectTab walks that list.
        tabLayout.setTabData(createTabs());

        setupPlaceholder();

        // Asked from the activity's provider, so this is the same FeatureViewModel instance that
        // ColorPaletteHelper gets for that activity.
        viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.subtitleData.observe(activity, this::onViewModelKey);

        // default tab selection
        selectTab("000");
    }

    /**
     * Builds the list once. Positions 0 to 7 are fixed, and preset takes 8 only when Vulkan is
     * supported. Edit, design and faves take the current size, so they follow without a gap: with
     * preset they sit at 9, 10 and 11, and without it at 8, 9 and 10.
     */
    private List<Category> createTabs() {
        if (null == tabs) {
            tabs = new ArrayList<>();
            tabs.add(new Category("000", context.getResources().getString(R.string.makeup_tab_looks), "looks", 0));
            tabs.add(new Category("012", context.getResources().getString(R.string.makeup_tab_enhance), "enhance", 1));
            tabs.add(new Category("001", context.getResources().getString(R.string.makeup_tab_face), "face", 2));
            tabs.add(new Category("002", context.getResources().getString(R.string.makeup_tab_lips), "lips", 3));
            tabs.add(new Category("003", context.getResources().getString(R.string.makeup_tab_eyes), "eyes", 4));
            tabs.add(new Category("005", context.getResources().getString(R.string.makeup_tab_shape), "shape", 5));
            hairTab = new Category("004", context.getResources().getString(R.string.makeup_tab_hair), "hair", 6);
            tabs.add(hairTab);
            facePaintTab = new Category("009", context.getResources().getString(R.string.makeup_tab_facepaint), "facepaint", 7);
            tabs.add(facePaintTab);
            if (SegmentEngine.getInstance().isVulkanSupported()) {
                presetTab = new Category("017", context.getResources().getString(R.string.makeup_tab_preset), "preset", 8);
                tabs.add(presetTab);
            }
            editTab = new Category("014", context.getResources().getString(R.string.makeup_tab_edit), "edit", tabs.size());
            tabs.add(editTab);
            tabs.add(new Category("015", context.getResources().getString(R.string.makeup_tab_design), "design", tabs.size()));
            tabs.add(new Category("-001", context.getResources().getString(R.string.makeup_tab_faves), "faves", tabs.size()));

        }
        return tabs;
    }

    private void onViewModelKey(String key) {
        selectTab(key);
    }

    private void setupPlaceholder() {
    }

    /**
     * A null or empty key does nothing at all; a key matching no tab highlights nothing but is
     * still posted to titleData.
     */
    public void selectTab(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        for (int index = 0; index < tabs.size(); ++index) {
            Category tab = tabs.get(index);
            if (key.equals(tab.code)) {
                tabLayout.setCurrentTab(tab);
                break;
            }
        }

        viewModel.titleData.setValue(key);
        // The looks tab's help on pro templates and the Enhance tab's help video, once each (their flags).
        if ("000".equals(key)) {
            GuideQueue.getInstance().enqueue(new ProTemplateGuide(context));
        } else if ("012".equals(key)) {
            GuideQueue.getInstance().enqueue(new EnhanceHelper(context));
        }
    }

    @Override
    public void onTabSelect(Category category) {
        // Tracking and the dialog need a tracking name; selectTab runs either way.
        if (!TextUtils.isEmpty(category.trackingName)) {
            TrackingManager.getInstance().logEvent(context.getResources().getString(R.string.event_makeup_tab), context.getResources().getString(R.string.event_action_adjust), category.trackingName);

            // The last dialog argument is true only for the facepaint tab, code 009.
            boolean touchUp = "009".equals(category.code);

            DialogHelper.showDialogWithOption(context, "", category.trackingName, touchUp);
        }

        selectTab(category.code);
    }

    /**
     * Reselecting the current tab triggers nothing.
     */
    @Override
    public void onTabReselect(Category category) {

    }

}
