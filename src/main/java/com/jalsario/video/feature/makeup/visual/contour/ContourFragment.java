/*
 * Builds the panel for picking contour (shading) or highlight templates per face area, plus a
 * color row, and reports choices through the activity-scoped FeatureViewModel. Templates come from
 * a bundled JSON asset parsed into HCSource. Each area's list gets a leading "none" entry and is
 * reordered so free templates appear early. One RecyclerView swaps between a five-area tab list
 * (TabAdapter) and the current area's templates (TemplateAdapter); picking an area reloads the
 * templates, and picking a template shows or hides the color row. User actions post
 * ContourParameter values to contourData, while edits arriving on contourSecondData move the tab
 * and template selection without posting back.
 */
package com.jalsario.video.feature.makeup.visual.contour;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import app.frame.data.ValueSelector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;

import app.analytics.TrackingManager;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.config.PrefHelper;
import app.help.GuideLauncher;
import app.help.GuideQueue;
import app.makeup4.MakeupColorPaletteHelper;
import display.DisplayOptions;
import app.template.MakeupResources;
import makeup.ui.BaseFragment;
import makeup.ui.ColorPickerAdapter;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.feature.route.RouteResult;
import com.jalsario.video.widget.TemplateView;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;

public class ContourFragment extends BaseFragment implements View.OnClickListener, ColorPickerAdapter.ColorSelectListener {
   /**
    * Argument key for the content type: 1 selects highlight, 2 selects the shadow lists, and
    * loadContourConfig falls back to 1 when the key is absent.
    */
   private static final String STATE_TYPE = "contentType";
   /**
    * Category strings passed to the color presenter, FeatureEntry.ofNone, the template flag prefs
    * and the subscription route; ContourSessionHelper refreshes effects under the same two
    * strings.
    */
   private static final String CATEGORY_COUNTOUR = "countour";
   private static final String CATEGORY_HIGHLIGHT = "highlight";
   private static final String MAKEUP_CONTOUR_PATH = "contour/highlight_contour_sort.json";
   private int contentType;
   /**
    * Holds the color row driven by presenter; it is hidden whenever the "none" template at
    * position 0 is selected.
    */
   private SmoothRecyclerView tabRecyclerView;
   /**
    * Shows either templateAdapter or tabAdapter; the identity checks on getAdapter() elsewhere
    * tell which of the two is current.
    */
   private SmoothRecyclerView templateRecyclerView;
   ColorPickerAdapter presenter;
   private FeatureViewModel viewModel;
   private ImageView headerIcon;
   private TextView headerText;
   private ImageView hintImage;
   /**
    * Localized area labels; they serve as the tab names and as the keys getPartTemplates matches
    * against, so they must be set before any adapter is built.
    */
   private String foreheadName;
   private String cheekName;
   private String noseName;
   private String chinName;
   private String eyeName;
   private HCSource hcSource;
   private TabAdapter tabAdapter;
   private TemplateAdapter templateAdapter;
   private boolean userVisible = true;
   MakeupColorPaletteHelper sessionController;

   /**
    * Only type 1 counts as highlight; type 2 and any other value do not.
    */
   public boolean isHighlightMode() {
      return contentType == 1;
   }

   public static ContourFragment newInstance(int type) {
      final ContourFragment fragment = new ContourFragment();
      final Bundle bundle = new Bundle();
      bundle.putInt(STATE_TYPE, type);
      fragment.setArguments(bundle);
      return fragment;
   }

   /**
    * Mirror of tabAdapter.selectedIndex kept by selectTab, so onHiddenChanged can re-announce the
    * current area.
    */
   private int selectedTab = 0;

   /**
    * Maps a tab position to the index sent in a type-0 ContourParameter: forehead 1, eye 5, cheek 2,
    * nose 3, chin 4. This numbering is not the one getTabTemplates takes.
    */
   private int toContentIndex(int tab) {
      if (tab == 0) {
         return 1;
      } else if (tab == 1) {
         return 5;
      } else if (tab == 2) {
         return 2;
      } else if (tab == 3) {
         return 3;
      }
      return 4;
   }

   /**
    * Converts an engine contour area ordinal into a tab position (forehead 0, eye 1, cheek 2, nose
    * 3, chin 4); 0 maps to forehead before any enum check, and an unmatched ordinal falls to the
    * eye tab.
    */
   private int toAreaIndex(int type) {
      if (type == 0) {
         return 0;
      } else {
         if (type == APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead.ordinal()) {
            return 0;
         } else if (type == APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek.ordinal()) {
            return 2;
         } else if (type == APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose.ordinal()) {
            return 3;
         } else if (type == APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin.ordinal()) {
            return 4;
         }
         return 1;
      }
   }

   /**
    * Stamps every item of a parsed list with its asset directory and part, in place; a missing
    * list stays null.
    */
   private List<HCSource.HCData> applyDirAndPart(@Nullable List<HCSource.HCData> list,
      @NonNull String dir,
      @NonNull String part) {
      if (list == null) {
         return null;
      }
      for (HCSource.HCData data : list) {
         data.dir = dir;
         data.part = part;
      }
      return list;
   }

   /**
    * Resolves a template group number (1 cheek, 2 chin, 3 forehead, 4 nose, 5 eye) to its list;
    * any other number yields null.
    */
   private List<HCSource.HCData> getTabTemplates(int tab) {
      List<HCSource.HCData> list;
      switch (tab) {
         case 1:
            list = getPartTemplates(cheekName);
            break;
         case 2:
            list = getPartTemplates(chinName);
            break;
         case 3:
            list = getPartTemplates(foreheadName);
            break;
         case 4:
            list = getPartTemplates(noseName);
            break;
         case 5:
            list = getPartTemplates(eyeName);
            break;
         default:
            list = null;
      }
      return list;
   }

   /***
    * null if the position is out of range
    */
   private HCSource.HCData getTemplateData(int tab, int position) {
      List<HCSource.HCData> list = getTabTemplates(tab);
      if (list == null || list.isEmpty() || position < 0 || position >= list.size()) {
         return null;
      }
      return list.get(position);
   }

   /**
    * Prepends a "none" entry built from template id 0, then runs sortProFirst. The lists live in
    * hcSource and are changed in place, so the check on the first name keeps later calls from
    * adding a second entry. Null or empty lists pass through untouched.
    */
   private List<HCSource.HCData> withNoneItem(@Nullable List<HCSource.HCData> list) {
      if (list == null || list.isEmpty()) {
         return list;
      }
      String noneName = "none";
      if (noneName.equals(list.get(0).name)) {
         return list;
      }
      final HCSource.HCData none = new HCSource.HCData();
      none.setTemplateInfo(MakeupTemplate.fromId(0));
      none.name = noneName;
      list.add(0, none);
      return sortProFirst(list);
   }

   /**
    * Uses the shadow lists when contentType is 2 and the light lists otherwise, matching the label
    * against the five area names; an unknown label yields null.
    */
   private List<HCSource.HCData> getPartTemplates(String label) {
      List<HCSource.HCData> list;
      if (contentType == 2) {
         if (TextUtils.equals(label, foreheadName)) {
            list = withNoneItem(hcSource.contour_shadow_forehead);
         } else if (TextUtils.equals(label, cheekName)) {
            list = withNoneItem(hcSource.contour_shadow_cheek);
         } else if (TextUtils.equals(label, noseName)) {
            list = withNoneItem(hcSource.contour_shadow_nose);
         } else if (TextUtils.equals(label, chinName)) {
            list = withNoneItem(hcSource.contour_shadow_chin);
         } else if (TextUtils.equals(label, eyeName)) {
            list = withNoneItem(hcSource.contour_shadow_eye);
         } else {
            list = null;
         }
      } else {
         if (TextUtils.equals(label, foreheadName)) {
            list = withNoneItem(hcSource.contour_light_forehead);
         } else if (TextUtils.equals(label, cheekName)) {
            list = withNoneItem(hcSource.contour_light_cheek);
         } else if (TextUtils.equals(label, noseName)) {
            list = withNoneItem(hcSource.contour_light_nose);
         } else if (TextUtils.equals(label, chinName)) {
            list = withNoneItem(hcSource.contour_light_chin);
         } else if (TextUtils.equals(label, eyeName)) {
            list = withNoneItem(hcSource.contour_light_eye);
         } else {
            list = null;
         }
      }
      return list;
   }

   /**
    * Finds a template name's index in the list of the given tab position, using the same
    * tab-to-group mapping as getTemplateName. Empty names and names starting with "none" give 0,
    * the none entry. The scan runs from the end, so the last match wins, and no match also gives
    * 0.
    */
   private int findTemplatePosition(int tab, @Nullable String template) {
      if (TextUtils.isEmpty(template) || template.startsWith("none")) {
         return 0;
      }
      List<HCSource.HCData> list;
      // map the tab position to its template group
      switch (tab) {
         case 0:
            list = getTabTemplates(3);
            break;
         case 1:
            list = getTabTemplates(5);
            break;
         case 2:
            list = getTabTemplates(1);
            break;
         case 3:
            list = getTabTemplates(4);
            break;
         case 4:
            list = getTabTemplates(2);
            break;
         default:
            list = null;
      }
      if (list == null) {
         return 0;
      }
      for (int i = list.size() - 1; i >= 0; --i) {
         if (TextUtils.equals(template, list.get(i).getTemplate())) {
            return i;
         }
      }
      return 0;
   }

   public static boolean isProUnlocked(Context ctx) {
      return SubscriptionPrefs.INSTANCE.isSubscribing(ctx);
   }

   @Override
   @SuppressLint("NonConstantResourceId")
   public void onClick(View v) {
      // Clearing posts a none entry for the whole category and returns the list to templates if
      // the area tabs were showing.
      switch (v.getId()) {
         case R.id.contour_none:
            viewModel.paramData.setValue(FeatureEntry.ofNone(category));
            if (templateRecyclerView.getAdapter() == tabAdapter) {
               templateRecyclerView.setAdapter(templateAdapter);
            }
            break;
         case R.id.temp_layout:
            toggleTemplateList();
            break;
      }
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      setUserVisibleHint(!hidden);
      if (!hidden && viewModel != null) {
         final int contentIndex = toContentIndex(selectedTab);
         viewModel.contourData.setValue(new ContourParameter(0, contentIndex).setEnabled(false));
      } else if (hidden) {
         if (templateRecyclerView.getAdapter() == tabAdapter) {
            templateRecyclerView.setAdapter(templateAdapter);
         }
      }
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Must run first: it sets category and contentType and fills hcSource, which the color
      // presenter and the template adapter read below.
      loadContourConfig(getArguments());
      // The contour help, once its view is on screen: the overlay guide needs the panel visible.
      view.post(() -> new GuideLauncher(this).start());
      final View categoryLayout = view.findViewById(R.id.temp_layout);
      categoryLayout.setOnClickListener(this);
      tabRecyclerView = view.findViewById(R.id.lip_items_collection);
      presenter = new ColorPickerAdapter(tabRecyclerView);
      presenter.loadAssets(getContext(), category);
      presenter.setListener(this);
      sessionController = new MakeupColorPaletteHelper(getActivity(), getViewLifecycleOwner(), presenter);
      templateRecyclerView = view.findViewById(R.id.lips_templates_collection);
      headerIcon = view.findViewById(R.id.template_head_icon);
      hintImage = view.findViewById(R.id.head_hint_image);
      headerText = view.findViewById(R.id.template_head_title);
      foreheadName = getString(R.string.style_area_forehead);
      cheekName = getString(R.string.style_area_cheek);
      noseName = getString(R.string.style_area_nose);
      chinName = getString(R.string.style_area_chin);
      eyeName = getString(R.string.style_area_eye);
      // Forehead is tab 0, the adapter's initial selection, so the header starts on it.
      setHeader(R.drawable.contour_icon_header_1, foreheadName);
      templateRecyclerView.initLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL);
      templateRecyclerView.setHasFixedSize(true);
      // This order fixes the tab positions that toContentIndex, toAreaIndex, findTemplatePosition
      // and getTemplateName assume: forehead, eye, cheek, nose, chin.
      tabAdapter = new TabAdapter(new String[] { foreheadName, eyeName, cheekName, noseName, chinName });
      // Built after the area names are set, since its constructor loads the forehead templates
      // through getPartTemplates.
      templateAdapter = new TemplateAdapter(foreheadName);
      templateRecyclerView.setAdapter(templateAdapter);
      // init none button
      final View clearLayout = view.findViewById(R.id.contour_clear_layout);
      clearLayout.findViewById(R.id.contour_none).setOnClickListener(this);
      final AppCompatTextView tv = clearLayout.findViewById(R.id.contour_clear_tv);
      tv.setText(isHighlightMode() ? R.string.clear_highlighter : R.string.clear_countour);
      tv.setSelected(false);
      // The area hint stays shown until the user first opens the area list; toggleTemplateList
      // then clears the flag.
      if (PrefHelper.hasContourHighlightArea(getContext(), contentType, "area")) {
         hintImage.setVisibility(View.VISIBLE);
      } else {
         hintImage.setVisibility(View.GONE);
      }
      // Scoped to the activity, so contourData and contourSecondData are shared with the other
      // components of that activity.
      viewModel =
         new ViewModelProvider(getActivity()).get(FeatureViewModel.class);
      viewModel.contourSecondData.observe(getViewLifecycleOwner(),
         this::onEditEvent);
      // Announces forehead (content index 1, the value toContentIndex gives for tab 0) as the
      // starting area, with enabled false.
      viewModel.contourData.setValue(
         new ContourParameter(0, 1).setEnabled(false));
   }

   /**
    * Applies edits from contourSecondData without posting back. Type 0 carries an area ordinal
    * that selects a tab, which also reloads the templates and resets to position 0. Type 1 carries
    * a template name located in the current tab; position 0 hides the color row. Type 2 carries a
    * color value, applied only while the color row is shown.
    */
   private void onEditEvent(ContourParameter event) {
      if (!getUserVisibleHint()) return;
      switch (event.dataType) {
         case 0:
            final int tabIndex = toAreaIndex(event.intValue);
            tabAdapter.setSelectedTab(tabIndex);
            break;
         case 1:
            final int position =
               findTemplatePosition(tabAdapter.selectedIndex, event.textValue);
            tabRecyclerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            templateAdapter.setSelectedIndex(position);
            break;
         case 2:
            if (tabRecyclerView.getVisibility() == View.VISIBLE) {
               presenter.ensureItem(event.intValue, true);
            }
            break;
      }
   }

   private void setHeader(int icon, String text) {
      headerIcon.setImageResource(icon);
      headerText.setText(text);
   }

   /**
    * Swaps the shared list between templates and area tabs; the first time tabs open while the
    * hint is shown, the hint is hidden and its flag cleared for this content type.
    */
   private void toggleTemplateList() {
      if (templateRecyclerView.getAdapter() == templateAdapter) {
         templateRecyclerView.setAdapter(tabAdapter);
         if (hintImage.isShown()) {
            hintImage.setVisibility(View.GONE);
            PrefHelper.setContourHighlightArea(getContext(), contentType, "area", false);
         }
      } else {
         templateRecyclerView.setAdapter(templateAdapter);
      }
   }

   /**
    * Lists the five areas in the shared RecyclerView; selectedIndex is the current area and
    * decides what templateAdapter shows.
    */
   private final class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      String[] tabNames;
      /**
       * Two drawables per tab: index 2*position is paired with the selected background, and
       * 2*position+1 with the unselected one and the header; tab 2 uses entries 4 and 5.
       */
      int[] tabIcons = {
         R.drawable.contour_icon_header_0,
         R.drawable.contour_icon_header_1,
         R.drawable.contour_icon_header_2,
         R.drawable.contour_icon_header_3,
         R.drawable.contour_icon_header_4,
         R.drawable.contour_icon_header_5,
         R.drawable.contour_icon_header_6,
         R.drawable.contour_icon_header_7,
         R.drawable.contour_icon_header_8,
         R.drawable.contour_icon_header_9,
      };
      int selectedIndex;

      /**
       * Selection from outside: ignores out-of-range or unchanged tabs and never posts to
       * contourData.
       */
      void setSelectedTab(int tab) {
         if (tab >= 0 && tab < tabNames.length && tab != selectedIndex) {
            selectTab(tab, false);
         }
      }

      /**
       * Refreshes the old and new rows, syncs selectedTab, updates the header and reloads the
       * templates, which resets the template selection to 0. With tell, posts the area's content
       * index as a type-0 parameter; for example, tab 1 (eye) posts 5.
       */
      private void selectTab(int tab, boolean tell) {
         final int oldest = selectedIndex;
         selectedIndex = tab;
         notifyItemChanged(oldest);
         notifyItemChanged(selectedIndex);
         selectedTab = selectedIndex;
         setHeader(tabIcons[selectedIndex * 2 + 1], tabNames[selectedIndex]);
         templateAdapter.loadTemplates(tabNames[selectedIndex]);
         if (tell) {
            final int contentIndex = toContentIndex(selectedIndex);
            viewModel.contourData.setValue(new ContourParameter(0, contentIndex));
         }
      }

      TabAdapter(@NonNull String[] names) {
         this.tabNames = names;
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         if (holder instanceof TabViewHolder) {
            final TabViewHolder viewHolder = (TabViewHolder) holder;
            viewHolder.button.setResIds(R.color.contour_bg_header_unselect,
               tabIcons[2 * position + 1],
               R.color.contour_bg_header_selector,
               tabIcons[2 * position]);
            viewHolder.button.setTextStringAtOnce(tabNames[position]);
            // Only the eye tab carries a badge, shown until onItemClick clears its flag for this
            // content type.
            if (position == 1
               && PrefHelper.hasContourHighlightArea(getContext(), contentType, "eye")) {
               viewHolder.badge.setVisibility(View.VISIBLE);
            } else {
               viewHolder.badge.setVisibility(View.GONE);
            }
            if (selectedIndex == position) {
               viewHolder.button.setChecked(true);
            } else {
               viewHolder.button.setChecked(false);
            }
         }
      }

      @Override
      public int getItemCount() {
         return tabNames.length;
      }

      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         return new TabViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.contour_category_item, parent, false));
      }

      private final class TabViewHolder extends RecyclerView.ViewHolder {
         TemplateButton button;
         ImageView badge;

         TabViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.contour_catetory_icon);
            badge = itemView.findViewById(R.id.contour_region_badge);
            itemView.setOnClickListener(this::onItemClick);
         }

         /**
          * Selecting a different tab posts it; clicking any tab, even the current one, then swaps
          * back to the template list.
          */
         private void onItemClick(View view) {
            if (selectedIndex != getAdapterPosition()) {
               selectTab(getAdapterPosition(), true);
               if (selectedIndex == 1) { // eye
                  if (badge.isShown()) {
                     badge.setVisibility(View.GONE);
                     PrefHelper.setContourHighlightArea(getContext(), contentType, "eye",
                        false);
                  }
               }
            }
            toggleTemplateList();
         }
      }
   }

   /**
    * Shows the current area's templates; position 0 is the none entry added by withNoneItem, and
    * selectedIndex is the highlighted row.
    */
   private final class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
      private List<HCSource.HCData> templates;
      private final DisplayOptions itemDecoration =
         new DisplayOptions.DisplayOptionsBuilder().placeholder(R.drawable.contour_bg_sticker_default)
            .error(R.drawable.contour_bg_sticker_default)
            .cache()
            .build();
      private int selectedIndex;

      private HCSource.HCData getTemplateAt(int position) {
         if (templates == null) {
            return null;
         }
         if (position < 0 || position >= templates.size()) {
            return null;
         }
         return templates.get(position);
      }

      /**
       * Position 0 hides the color row. The name is read after selectedIndex is updated, so it
       * belongs to the new row, and an out-of-range row yields an empty name. With tell, the
       * template's flag is cleared and a type-1 parameter with the name is posted.
       */
      private void selectTemplate(int to, boolean tell) {
         final int from = selectedIndex;
         selectedIndex = to;
         tabRecyclerView.setVisibility(selectedIndex == 0 ? View.GONE : View.VISIBLE);
         notifyItemChanged(selectedIndex);
         notifyItemChanged(from);
         final String template =
            getTemplateName(tabAdapter.selectedIndex, templateAdapter.selectedIndex);
         if (tell) {
            saveTemplateFlag(template, false);
            viewModel.contourData.setValue(new ContourParameter(1, template));
         }
      }

      void setSelectedIndex(int position) {
         if (position == selectedIndex) return;
         selectTemplate(position, false);
      }

      /**
       * Resets the selection to 0 before swapping the list, so every area change starts on the
       * none entry.
       */
      private void loadTemplates(String label) {
         this.selectedIndex = 0;
         this.templates = getPartTemplates(label);
         notifyDataSetChanged();
      }

      TemplateAdapter(@NonNull String label) {
         loadTemplates(label);
      }

      @Override
      public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
         holder.bind(position);
      }

      @Override
      public int getItemCount() {
         // Reports one row when no list exists; bind draws nothing for that row.
         return templates != null ? templates.size() : 1;
      }

      @NonNull
      @Override
      public TemplateAdapter.TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         return new TemplateAdapter.TemplateViewHolder(new TemplateView(parent.getContext()));
      }

      private final class TemplateViewHolder extends RecyclerView.ViewHolder {
         TemplateView templateView;

         TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            this.templateView = (TemplateView) itemView;
            // Casts the view's existing params to RelativeLayout.LayoutParams and adds a 10dp left
            // gap between rows.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) templateView.getLayoutParams();
            params.leftMargin = (int) DensityUtils.dpToPx(10f);
            templateView.setLayoutParams(params);
            itemView.setOnClickListener(this::onItemClick);
         }

         /**
          * Runs after the subscription route returns; the result itself is not read, and the
          * overlay guide is queued only if the user now subscribes.
          */
         private void onUnlockResult(RouteResult result) {
            if (SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
               GuideQueue.getInstance()
                  .enqueue(new GuideLauncher.ContourOverlayGuide(ContourFragment.this));
            }
         }

         /**
          * Logs every click on a named template under shading (type 2) or highlight. A locked pro
          * template at any position but 0 clears its flag, refreshes its dot and opens the
          * subscription route instead of being selected. Clicking the selected row again does
          * nothing; any other row is selected and posted.
          */
         public void onItemClick(View view) {
            final HCSource.HCData template =
               getTemplateAt(getAdapterPosition());
            if (template != null && !TextUtils.isEmpty(template.name)) {
               TrackingManager.getInstance()
                  .logEvent(getString(contentType == 2
                        ? R.string.contour_category_shading : R.string.contour_category_highlight),
                     getString(R.string.makeup),
                     template.name);
            }
            // A row whose template is gone (the list is being swapped) does nothing.
            if (getAdapterPosition() != 0 && template == null) {
               return;
            }
            // Position 0 skips the pro check, so the none entry is never locked; the null check
            // above ensures template is set here.
            if (getAdapterPosition() != 0
               && template.getTemplateInfo().pro
               && !isProUnlocked(getContext())) {
               saveTemplateFlag(template.getTemplate(), false);
               templateView.refreshRedDot();
               SubscribeRouter.launchSubscribe(getActivity(),
                  FeatureCodes.nameForKey(category),
                  this::onUnlockResult);
               return;
            }
            if (selectedIndex == getAdapterPosition()) {
               return;
            }
            selectTemplate(getAdapterPosition(), true);
         }

         /**
          * Draws the template with its new marker and highlights the row if it is the selected
          * one.
          */
         public void bind(int position) {
            final HCSource.HCData item = getTemplateAt(position);
            if (item == null) return;
            templateView.bindTemplate(item.getTemplateInfo(), category, item.isNewTemplate);
            templateView.setSelected(position == selectedIndex);
         }
      }
   }

   /**
    * Maps the tab position to its template group (positions 0 to 4 give forehead 3, eye 5, cheek
    * 1, nose 4, chin 2; anything else gives 2) and returns the template id at that row, or an
    * empty string if the row is out of range.
    */
   private String getTemplateName(int tabCat,
      int position) {
      final HCSource.HCData data;
      switch (tabCat) {
         case 0:
            data = getTemplateData(3, position);
            break;
         case 1:
            data = getTemplateData(5, position);
            break;
         case 2:
            data = getTemplateData(1, position);
            break;
         case 3:
            data = getTemplateData(4, position);
            break;
         default:
            data = getTemplateData(2, position);
            break;
      }
      if (data != null) {
         return data.getTemplate();
      }
      return "";
   }

   /**
    * Reads the type argument (default 1) and derives category from it, then parses the sort asset
    * into hcSource. Every list is tagged with "shadow" or "lighting" as its directory and an empty
    * part. A parse failure is printed and not rethrown.
    */
   private void loadContourConfig(Bundle args) {
      contentType = args.getInt(STATE_TYPE, 1);
      this.category =
         contentType == 1 ? CATEGORY_HIGHLIGHT
            : CATEGORY_COUNTOUR;
      String json = FileUtil.readAsset(getContext(), MAKEUP_CONTOUR_PATH);
      if (!TextUtils.isEmpty(json)) {
         try {
            hcSource = GsonUtil.getGson().fromJson(json, HCSource.class);
            applyDirAndPart(hcSource.contour_shadow_forehead, "shadow", "");
            applyDirAndPart(hcSource.contour_shadow_eye, "shadow", "");
            applyDirAndPart(hcSource.contour_shadow_cheek, "shadow", "");
            applyDirAndPart(hcSource.contour_shadow_nose, "shadow", "");
            applyDirAndPart(hcSource.contour_shadow_chin, "shadow", "");
            applyDirAndPart(hcSource.contour_light_forehead, "lighting", "");
            applyDirAndPart(hcSource.contour_light_eye, "lighting", "");
            applyDirAndPart(hcSource.contour_light_cheek, "lighting", "");
            applyDirAndPart(hcSource.contour_light_nose, "lighting", "");
            applyDirAndPart(hcSource.contour_light_chin, "lighting", "");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_contour, container, false);
   }

   /**
    * Stores the flag under category and the id without its extension; ids that strip to empty are
    * skipped.
    */
   public void saveTemplateFlag(String templateId, boolean visited) {
      final String key = MakeupResources.stripExtension(templateId);
      if (!TextUtils.isEmpty(key)) {
         PrefHelper.setTemplateFlag(getContext(), category, key, visited);
      }
   }

   /**
    * Reorders in place so that the first k+1 rows hold at least free[k] free templates, for k from
    * 0 to 9. A pro row that would fall short is replaced by the next free template further down,
    * and the rows between shift right. Example: [P, P, F, P, F] becomes [F, P, P, P, F] at row 0,
    * then [F, F, P, P, P] at row 1. Rows 2 and 3 already meet 2. Row 4 needs 3, but no free row
    * remains, so the list is returned.
    */
   public List<HCSource.HCData> sortProFirst(List<HCSource.HCData> list) {
      if (list == null || list.isEmpty()) {
         return list;
      }
      final int[] free = {
         1, 2, 2, 2, 3, 4, 4, 4, 5, 6
      };
      final int maxListSize = Math.min(10, list.size());
      int freeCount = 0;
      // s keeps where the last free search stopped; the rows it passed are still pro after the
      // shift, so the next search can resume there.
      for (int i = 0, s = 0; i < maxListSize; ++i) {
         HCSource.HCData data = list.get(i);
         if (data.getTemplateInfo().pro) {
            // Enough free rows already precede this one, so the pro row may stay.
            if (freeCount >= free[i]) {
               continue;
            }
            s = Math.max(s, i + 1);
            while (s < list.size() && list.get(s).getTemplateInfo().pro) {
               ++s;
            }
            if (s >= list.size()) {
               // no free template left to move forward
               return list;
            }
            final HCSource.HCData freeTemplate = list.remove(s);
            list.add(i, freeTemplate);
         }
         ++freeCount;
      }
      return list;
   }

   @Override
   public void onColorSelected(@NonNull ValueSelector selector, int position) {
      // Posts the picked color as a type-2 parameter.
      viewModel.contourData.setValue(new ContourParameter(2, selector.currentValue()));
   }
}
