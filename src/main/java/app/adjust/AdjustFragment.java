/*
 * Shows an adjustment screen with a three-way filter (all, portrait, bg) and a clear button.
 * onViewCreated gets the activity-scoped FeatureViewModel, creates an AdjustPanel on the inflated
 * view, and only then calls initViews. That order matters because initViews ends with
 * applyFilter("all"), which calls the presenter. A radio change dismisses the panel and goes
 * through applyFilter, which shows that category and marks one button. Clear resets the panel
 * selection and posts a "none" entry for this category to viewModel.paramData.
 */
package app.adjust;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.widget.NestRadioGroup;

import adjust.AdjustPanel;
import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.frame.data.MakeupTemplate;
import makeup.ui.BaseFragment;

public class AdjustFragment extends BaseFragment<MakeupTemplate> implements View.OnClickListener {


    /**
     * Set in initViews; presenter and viewModel are set in onViewCreated, so all stay null until
     * the view exists.
     */
    NestRadioGroup radioGroup;
    RadioButton allRadio, portraitRadio, bgRadio;
    AdjustPanel presenter;
    FeatureViewModel viewModel;

    public AdjustFragment() {
        // Sets the inherited category field, which onClearClick later passes to
        // FeatureEntry.ofNone.
        initFields();
    }

    private void initFields() {
        category = "AdjustGroup";
    }

    private void initViews(View view) {
        view.findViewById(R.id.clear_btn).setOnClickListener(v -> onClearClick(v));
        final FrameLayout resolutionContainer = view.findViewById(R.id.fl_640);
        // Inflated with a null parent, so the root's layout_ attributes are ignored and addView
        // gives it default layout params.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_adjust_menu, null);
        resolutionContainer.addView(layout);
        radioGroup = layout.findViewById(R.id.radio_adjust);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChecked(group, checkedId));
        allRadio = radioGroup.findViewById(R.id.radio_all);
        portraitRadio = radioGroup.findViewById(R.id.radio_portrait);
        bgRadio = radioGroup.findViewById(R.id.radio_bg);
        // Starts on "all"; presenter must already be set, or this call fails.
        applyFilter("all");
    }

    private void onClearClick(View view) {
        presenter.updateSelection("clearState", true);
        // Posting to the shared LiveData lets other observers of the same activity-scoped
        // ViewModel see that nothing is chosen in "AdjustGroup".
        viewModel.paramData.setValue(FeatureEntry.ofNone(category));
    }

    private void onRadioChecked(NestRadioGroup group, int checkedId) {
        applyCheckedOption(checkedId);
    }

    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    private void applyCheckedOption(int checkedId) {
        // The panel is dismissed on every check change; an unknown id only dismisses and leaves
        // the filter unchanged.
        presenter.dismiss();
        if (R.id.radio_all == checkedId) {
            applyFilter("all");
        } else if (R.id.radio_portrait == checkedId) {
            applyFilter("portrait");
        } else if (R.id.radio_bg == checkedId) {
            applyFilter("bg");
        }
    }

    private void applyFilter(String filterName) {
        // showCategory runs even for an unknown name, though then no radio state changes.
        presenter.showCategory(filterName);
        if ("all".equals(filterName)) {
            // Both the View selected state and the checked state are set, so each branch leaves
            // exactly one button selected and checked.
            allRadio.setSelected(true);
            allRadio.setChecked(true);
            portraitRadio.setSelected(false);
            portraitRadio.setChecked(false);
            bgRadio.setSelected(false);
            bgRadio.setChecked(false);
        } else if ("portrait".equals(filterName)) {
            allRadio.setSelected(false);
            allRadio.setChecked(false);
            portraitRadio.setSelected(true);
            portraitRadio.setChecked(true);
            bgRadio.setSelected(false);
            bgRadio.setChecked(false);
        } else if ("bg".equals(filterName)) {
            allRadio.setSelected(false);
            allRadio.setChecked(false);
            portraitRadio.setSelected(false);
            portraitRadio.setChecked(false);
            bgRadio.setSelected(true);
            bgRadio.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.message_adjust, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        // With the activity as owner, callers using the same activity get the same instance;
        // NewInstanceFactory needs a no-argument constructor.
        viewModel = new ViewModelProvider(requireActivity(), factory).get(FeatureViewModel.class);

        presenter = new AdjustPanel(requireActivity());
        presenter.attachView(view);
        initViews(view);
    }
}
