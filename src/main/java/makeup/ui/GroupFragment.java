/*
 * Builds a horizontal row of FeatureLayout entries for one shape group, named by the "group"
 * argument, with entries loaded from ShapeParamProvider. Each entry is given a fixed width and a
 * margin chosen so the row divides the screen's short side evenly. Tapping an entry whose visible
 * flag is set opens the subscribe screen for users who are not subscribed. Otherwise selectEntry
 * sets category to the entry's resource key, highlights it and posts it on paramData. Incoming
 * paramSecondData events with a shape key select the matching entry the same way.
 */
package makeup.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.ScreenUtil;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.FeatureLayout;

import java.util.List;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.feature.BadgeHelper;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.makeup4.MakeupConfigHelper;
import app.makeup4.ShapeParamProvider;
import app.template.MakeupItem;

public class GroupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pixel sizes converted once, when the class loads, and shared by every instance.
     */
    static int itemWidth = (int) DensityUtils.dpToPx(56.0F);
    static int itemSpacing = (int) DensityUtils.dpToPx(6.0F);
    /**
     * -1 means not yet computed. Because it is static, the first computed value is reused by every
     * fragment whose group is not one of the three fixed-spacing groups.
     */
    static int cachedMargin = -1;

    FeatureViewModel viewModel;
    String group;
    LinearLayout container;
    List<MakeupItem> entries;

    public static GroupFragment newInstance(String paramKey) {
        GroupFragment fragment = new GroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group", paramKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setUserVisibleHint(!hidden);
        if (!hidden) {
            // equalsIgnoreCase returns false for null, so every entry is deselected.
            updateSelection(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    public void setupViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both fields start as the argument. category later follows the selected entry's key,
            // while group keeps the panel's group for titles, entries and margins.
            category = bundle.getString("group");
            group = category;
        }
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onSelectionEvent);

        View header = view.findViewById(R.id.header_layout);
        View closeBtn = header.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        AppCompatTextView title = header.findViewById(R.id.title_text);
        title.setText(ShapeParamProvider.getInstance().getTitleForKey(getContext(), group));
        title.setSelected(false);
        BadgeHelper.addOffsetBadge(getContext(), title);

        container = view.findViewById(R.id.container);
        // Entries load lazily on first access, and a null result leaves the row empty.
        if (getEntries() != null) {
            for (int i = 0; i < getEntries().size(); i++) {
                addEntryView(getEntries().get(i), i);
            }
        }
    }

    private void addEntryView(MakeupItem entry, int index) {
        FeatureLayout view = new FeatureLayout(getContext());
        view.bind(entry.label, entry.selectedIconRes, entry.unselectedIconRes);
        view.setTag(entry);
        // Entry taps go to onEntryClick; onClick handles only the close button.
        view.setOnClickListener(this::onEntryClick);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Margins are applied on both sides, and the width is forced to itemWidth so the margin
        // arithmetic holds.
        layoutParams.rightMargin = computeMargin();
        layoutParams.leftMargin = computeMargin();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = itemWidth;
        view.setLayoutParams(layoutParams);
        container.addView(view, layoutParams);
        // badge
        BadgeHelper.showBadges(getContext(), view, entry.visible, entry.premium);
    }

    private int computeMargin() {
        // These three groups always use plain spacing and skip the cache.
        if ("ui_shape_eyebrow".equals(group) || "ui_shape_eye".equals(group) || "ui_shape_lip".equals(group)) {
            return (itemSpacing);
        }

        if (cachedMargin >= 0) {
            return cachedMargin;
        }

        // For example, at 3x density the item is 168 px and the spacing 18 px, so each slot is 204
        // px. With a 1080 px short side the remainder is 60, which is not below 36, so the margin
        // is 18. With 1440 px the remainder is 12, below 36, so the margin is (int)((18 + 12 + 18)
        // / 7) + 18 = 24.
        int containerWidth = (itemWidth + itemSpacing * 2);
        int shortSide = ScreenUtil.getShortSide();
        int remainWidth = shortSide % (containerWidth);
        if (remainWidth < itemSpacing + DensityUtils.dpToPx(6.0F)) {
            cachedMargin = (int) ((itemSpacing + remainWidth + DensityUtils.dpToPx(6.0F))
                    * 1.0f / (ScreenUtil.getShortSide() / containerWidth))
                    + itemSpacing;
        } else {
            cachedMargin = (itemSpacing);
        }
        return cachedMargin;
    }

    /**
     * Cached after the first non-null result; a null result is fetched again on the next call.
     */
    private List<MakeupItem> getEntries() {
        if (entries == null) {
            entries = ShapeParamProvider.getInstance().getParamsForKey(group);
        }
        return entries;
    }

    private void onEntryClick(View view) {
        MakeupItem item = (MakeupItem) view.getTag();
        // The entry's visible flag decides whether a subscription is required.
        boolean premium = item.visible;
        if (premium && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            // The subscribe screen is opened for the product of the entry's shape group, not the
            // panel's group.
            String shapeGroup = MakeupConfigHelper.getShapeGroup(item.resourceKey);
            String productId = FeatureCodes.nameForKey(shapeGroup);
            SubscribeRouter.launchSubscribe(getActivity(), productId, null);
            return;
        }
        selectEntry(item);
    }

    private void onSelectionEvent(FeatureEntry entry) {
        if (entry != null) {
            // Non-shape keys, and keys with no entry in this group, are ignored.
            if (MakeupConfigHelper.isShapeGroup(entry.key)) {
                MakeupItem item = findEntry(entry.key);
                if (item != null) {
                    selectEntry(item);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close_btn:
                viewModel.paramData.setValue(FeatureEntry.ofNone(category));
                return;
        }
    }

    private void updateSelection(String param) {
        for (int i = 0; i < container.getChildCount(); i++) {
            FeatureLayout child = (FeatureLayout) container.getChildAt(i);
            MakeupItem item = (MakeupItem)child.getTag();
            // Matching ignores case, unlike findEntry, which matches exactly.
            if (item != null && item.resourceKey.equalsIgnoreCase(param)) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    private void selectEntry(MakeupItem item) {
        // Recording the key first makes close post a none entry for the last selected entry.
        category = item.resourceKey;
        updateSelection(category);
        viewModel.paramData.setValue(FeatureEntry.ofShape(item, category));
    }

    private MakeupItem findEntry(String paramKey) {
        // A null or empty key yields null without loading entries.
        if (TextUtils.isEmpty(paramKey)) return null;
        for (MakeupItem item :getEntries()) {
            if (item.resourceKey.equals(paramKey)) {
                return item;
            }
        }
        return null;
    }
}
