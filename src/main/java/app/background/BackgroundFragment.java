/*
 * Shows a background-replacement panel with one colour tab ("key_color") backed by a colour-picker
 * adapter and other tabs backed by an item adapter filled from BackgroundDataHolder, both sharing
 * a single recycler view. Colour and item choices are mutually exclusive: picking one clears the
 * other in the activity-scoped ReplaceBackgroundViewModel, and updateAdapterState keeps both
 * adapters' highlights consistent. Tab changes go through the model's categoryLiveData, whose
 * observer swaps the adapter. onViewCreated must run first, because it assigns every view, adapter
 * and view-model field the other methods use.
 */
package app.background;

import background.BackgroundDataHolder;
import background.ReplaceBackgroundController;
import background.ReplaceBackgroundViewModel;

import app.feature.UiHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.video.R;
import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import tab.Category;
import tab.TabListener;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.ValueSelector;

import app.result.ValueHolder;

import app.makeup4.MakeupColorPaletteHelper;
import app.makeup4.ColorPaletteHelper;

import makeup.ui.BaseFragment;
import makeup.ui.ColorPickerAdapter;
import makeup.ui.TemplateAdapter;

public class BackgroundFragment extends BaseFragment<ItemData> implements ColorPickerAdapter.ColorSelectListener, TabListener, TemplateAdapter.SelectionGate<ItemData> {
  SlidingTabLayout tabLayout;
  SmoothRecyclerView recyclerView;
  ColorPickerAdapter colorAdapter;
  TemplateAdapter<ItemData> itemAdapter;
  FeatureViewModel eventViewModel;
  ReplaceBackgroundViewModel backgroundModel;


  public static BackgroundFragment newInstance() {
    return new BackgroundFragment();
  }

  public BackgroundFragment() {
    initialize();
  }

  /**
   * Observer of categoryLiveData, so any code that sets that value, including selectTab, ends up
   * here. A null category is ignored.
   */
  private void onTabChanged(Category selection) {
    if (selection == null) return;
    if ("key_color".equals(selection.code)) {
      recyclerView.setAdapter(colorAdapter);
    } else {
      recyclerView.setAdapter(itemAdapter);
      itemAdapter.setItems(BackgroundDataHolder.getInstance().getCategoryItems(selection.code), false);
    }
  }

  /**
   * Re-syncs highlights only, without moving tabs, when the model reports a refresh.
   */
  private void onProStatusChanged(Boolean refresh) {
    if (refresh) {
      refreshSelection(false);
    }
  }

  /**
   * Scans tabs linearly for a matching code and updates both the tab widget and the model, whose
   * observer then swaps the adapter. An unknown code changes nothing.
   */
  private void selectTab(String categoryCode) {
    if (TextUtils.isEmpty(categoryCode)) return;
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      Category selection = tabLayout.getTabAt(i);
      if (categoryCode.equals(selection.code)) {
        tabLayout.setCurrentTab(selection);
        backgroundModel.categoryLiveData.setValue(selection);
        break;
      }
    }
  }

  /**
   * Truth table: colour only clears the item highlight with key "clearState"; item only deselects
   * colours with index -1; neither selects item key "0" and colour type 3; both leaves the
   * adapters untouched.
   */
  private void updateAdapterState(boolean hasColor, boolean hasItem) {
    if (hasColor && !hasItem) {
      itemAdapter.setSelectedKeyAndRefresh("clearState", false);
    } else if (!hasColor && hasItem) {
      colorAdapter.selectIndex(-1);
    } else if (!hasColor) {
      itemAdapter.setSelectedKeyAndRefresh("0", false);
      colorAdapter.selectByType(3);
    }
  }

  /**
   * Adds the drawable to the second tab (index 1), centred horizontally, only when that tab's view
   * has children.
   */
  private void addBadge() {
    Category selection = tabLayout.getTabAt(1);
    RelativeLayout group = (RelativeLayout) tabLayout.getTabView(selection);
    if (group != null && group.getChildCount() > 0) {
      ImageView stub = new ImageView(getContext());
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      stub.setImageResource(R.drawable.bg_hot_xh);
      group.addView(stub, lp);
    }
  }
  /**
   * A special colour value counts as no colour, and an original item counts as no item. With
   * setTab true the colour tab is selected first and the item's tab second, so when both are
   * present the item's tab ends up showing.
   */
  private void refreshSelection(boolean setTab) {
    boolean hasColor = false;
    boolean hasItem = false;
    ValueSelector colorValue = backgroundModel.getColor();
    if (colorValue != null && !colorValue.isSpecialValue()) {
      hasColor = true;
      if (setTab) selectTab("key_color");
      colorAdapter.selectByValue(colorValue.currentValue());
    }

    ItemData item = backgroundModel.getItem();
    if (item != null && !item.isOriginal) {
      hasItem = true;
      if (setTab) {
        selectTab(item.categoryCode);
      }
      itemAdapter.setSelectedKeyAndRefresh(item.getKey(),false);
    }
    updateAdapterState(hasColor,hasItem);
  }

  /**
   * Request code 9 is the one onActivityResult matches.
   */
  private void openGallery() {
    Intent intent = new Intent(requireActivity(), GalleryActivity.class);
    intent.putExtra("extra_from_where", 2);
    intent.putExtra("type", 1);
    startActivityForResult(intent, 9);
  }



  /**
   * This category key filters incoming events, names the subscription route, is passed to the
   * resource check and selects the colour assets.
   */
  private void initialize() {
    this.category = "ReplaceBackground";
  }

  /**
   * Reloads the album list first so the new item's key exists before it is highlighted; the colour
   * is cleared because item and colour are exclusive.
   */
  private void applyAlbumItem(ItemData item) {
    itemAdapter.setItems(BackgroundDataHolder.getInstance().getCategoryItems("key_album"), false);
    backgroundModel.setItem(item, true, true);
    updateAdapterState(false, true);
    backgroundModel.setColor(null, false);
    itemAdapter.setSelectedKeyAndRefresh(item.key,false);
  }

  private void onDoneClick(View v) {
    eventViewModel.paramData.setValue(FeatureEntry.ofNone(category));
  }
  /**
   * Only kind 7 events for this category trigger a full re-sync that also moves tabs.
   */
  private void onEventReceived(FeatureEntry event) {
    if (category.equals(event.key) && 7 == event.kind) {
      refreshSelection(true);
    }
  }
  /**
   * Set by onPaletteConfirmed and consumed by the next onPaletteChanged, so only the palette
   * change that follows a confirmation is forwarded to colorEventLiveData.
   */
  boolean pendingTabSelect;

  /**
   * Gate for item clicks; returns true only when every check passes. Pro items need a
   * subscription. Items whose resources aren't ready are still handed to the model with a false
   * final flag and rejected. In the album category, non-subscribers are sent to the subscribe
   * page, and subscribers clicking id -99 open the gallery. Example: a subscriber's album item
   * with id 5 passes through and gets selected.
   */
  @Override
  public boolean shouldSelect(ValueHolder<ItemData> param) {
    if (param.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(requireContext())) {
      SubscribeRouter.launchSubscribe(requireActivity(), FeatureCodes.nameForKey(category),null);
      return false;
    }
    if (!ReplaceBackgroundController.isResourceReady(param.objectValue, category)) {
      backgroundModel.setItem(param.objectValue, true, false);
      return false;
    }
    if (param.objectValue.categoryCode.equals("key_album") &&
        (!SubscriptionPrefs.INSTANCE.isSubscribing(requireContext()) || param.objectValue.id == -99)) {
      // album
      boolean isVip = SubscriptionPrefs.INSTANCE.isSubscribing(requireContext());
      if (!isVip) {
        SubscribeRouter.launchSubscribe(requireActivity(), FeatureCodes.nameForKey(category),null);
      } else {
        openGallery();
      }
      return false;
    }
    backgroundModel.setItem(param.objectValue, true, true);
    updateAdapterState(false, param.objectValue != null && !param.objectValue.isOriginal);
    backgroundModel.setColor(null, false);
    return true;
  }

  @Override
  public void onColorSelected(ValueSelector colorValue, int  pos) {
    updateAdapterState(colorValue != null && !colorValue.isSpecialValue(), false);
    backgroundModel.setColor(colorValue, true);
    backgroundModel.setItem(null, false, true);
  }


  @Override
  public void onTabSelect(Category selection) {
    selectTab(selection.code);
  }

  @Override
  public void onTabReselect(Category selection) {

  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Turns the picked file into an album item; applying it is deferred to the tab layout's
    // message queue rather than run inside the result callback.
    if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null) {
      String path = data.getStringExtra("extra_file_name");
      ItemData item = BackgroundDataHolder.getInstance().createFileItem(path);
      BackgroundDataHolder.getInstance().addToAlbum(item);
      tabLayout.post(() -> applyAlbumItem(item));
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_background, container, false);
  }

  /**
   * Adapters are built before the view models, and the view models before the final selectTab
   * call, which needs backgroundModel and the registered observers to attach the first tab's
   * adapter.
   */
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.iv_confirm)
        .setOnClickListener(this::onDoneClick);
    BackgroundDataHolder.getInstance().registerLoader(this);
    tabLayout = view.findViewById(R.id.tab_layout);
    tabLayout.setOnTabListener(this);
    tabLayout.setTabData(BackgroundDataHolder.getInstance().getCategories());
    tabLayout.setVisibility(View.VISIBLE);
    // title
    AppCompatTextView titleView = view.findViewById(R.id.tv_title);
    titleView.setText(R.string.replace_background);
    // list
    recyclerView = view.findViewById(R.id.recycler_view_more);
    UiHelper.setupRecyclerView(recyclerView);
    colorAdapter = new ColorPickerAdapter(recyclerView);
    colorAdapter.loadAssets(getContext(), category);
    colorAdapter.setListener(this);
    // Colour cells are square, dp_28 on each side.
    int itemSize = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_28);
    colorAdapter.setItemSize(itemSize, itemSize);
    new MakeupColorPaletteHelper(requireActivity(), getViewLifecycleOwner(), colorAdapter).setListener(new ColorPaletteHelper.Listener() {

      @Override
      public void onPaletteChanged(ValueSelector param) {
        if (pendingTabSelect) backgroundModel.colorEventLiveData.setValue(param);
        pendingTabSelect = false;
      }

      @Override
      public void onPaletteConfirmed(ValueSelector param) {
        pendingTabSelect = true;
      }
    });

    itemAdapter = new TemplateAdapter<>(recyclerView);
    itemAdapter.requestAnimation();
    itemAdapter.clickListener = this;
    // msg
    eventViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
    eventViewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onEventReceived);
    backgroundModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(ReplaceBackgroundViewModel.class);
    backgroundModel.categoryLiveData.observe(getViewLifecycleOwner(), this::onTabChanged);
    backgroundModel.refreshLiveData.observe(getViewLifecycleOwner(), this::onProStatusChanged);
    selectTab(tabLayout.getTabAt(0).code);
        // Runs after setTabData, since it reads the second tab's view.
        addBadge();
      }
}
