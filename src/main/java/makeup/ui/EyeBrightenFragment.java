/*
 * Shows four eye-brighten options as tagged FeatureLayout rows and keeps at most one highlighted.
 * A row tap, or a paramSecondData event whose key matches a row's tag, goes through selectFeature.
 * That method highlights the row, switches category to the tag and posts it on the shared
 * FeatureViewModel's paramData. The close button posts a none entry for whatever category
 * currently holds, and showing the panel again clears every highlight.
 */
package makeup.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.jalsario.video.R;
import com.jalsario.video.widget.FeatureLayout;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;
import app.makeup4.MakeupConfigHelper;
import app.help.BrightenGuide;
import app.help.GuideQueue;

public class EyeBrightenFragment extends BaseFragment implements View.OnClickListener {

    FeatureViewModel viewModel;
    LinearLayout featureContainer;

    public EyeBrightenFragment() {
        // Starting category only; selectFeature replaces it with the chosen row's tag, so a later
        // close posts that tag rather than this value.
        this.category = "ui_eye_brighten";
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eye_brighten, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setUserVisibleHint(!hidden);
        if (!hidden) {
            // An empty string matches no row tag, so every row is deselected.
            updateSelection("");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // The panel's help video, once (its flag).
        GuideQueue.getInstance().enqueue(new BrightenGuide(getContext()));
    }

    public void setupViews(View view) {
        viewModel = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), this::onSelectionEvent);

        View header = view.findViewById(R.id.header_layout);
        View closeBtn = header.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        AppCompatTextView title = header.findViewById(R.id.title_text);
        title.setText(R.string.menu_eye_brighten);
        title.setSelected(false);

        featureContainer = view.findViewById(R.id.feature_container);
        FeatureLayout eyeBrightenLayout = featureContainer.findViewById(R.id.eye_brighten_layout);
        eyeBrightenLayout.setOnClickListener(this);
        // These tags are the keys posted on paramData and matched against incoming events.
        // updateSelection and findFeatureTag cast every child of featureContainer to FeatureLayout
        // and read its tag, so each child must be a tagged FeatureLayout.
        eyeBrightenLayout.setTag("Brighten");
        FeatureLayout eyeIrisLayout = featureContainer.findViewById(R.id.eye_iris_layout);
        eyeIrisLayout.setOnClickListener(this);
        eyeIrisLayout.setTag("BrightenIris");
        FeatureLayout eyeWhitenLayout = featureContainer.findViewById(R.id.eye_whiten_layout);
        eyeWhitenLayout.setOnClickListener(this);
        eyeWhitenLayout.setTag("BrightenWhites");
        FeatureLayout eyeSharpenLayout = featureContainer.findViewById(R.id.eye_sharpen_layout);
        eyeSharpenLayout.setOnClickListener(this);
        eyeSharpenLayout.setTag("BrightenSharpen");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks from any other view fall through and do nothing.
        switch (id) {
            case R.id.close_btn:
                viewModel.paramData.setValue(FeatureEntry.ofNone(category));
                return;
            case R.id.eye_brighten_layout:
            case R.id.eye_whiten_layout:
            case R.id.eye_iris_layout:
            case R.id.eye_sharpen_layout:
                selectFeature((String) view.getTag());
                return;
        }
    }

    private void selectFeature(String key) {
        // Highlight first, then record the key as category, then post, so a close right after
        // posts the new key.
        updateSelection(key);
        category = key;
        viewModel.paramData.setValue(FeatureEntry.ofFour(key));
    }

    /**
     * Returns the key itself when some row carries it as a tag, and "" otherwise, so callers use
     * it as a membership test.
     */
    private String findFeatureTag(String key) {
        for (int i = 0; i < featureContainer.getChildCount(); i++) {
            FeatureLayout child = (FeatureLayout) featureContainer.getChildAt(i);
            if (child.getTag().equals(key)) {
                return key;
            }
        }
        return "";
    }

    private void onSelectionEvent(FeatureEntry entry) {
        if (entry != null) {
            // Only eye-brighten keys are considered, and a key with no matching row is ignored. A
            // match posts on paramData again through selectFeature.
            if (MakeupConfigHelper.isEyeBrighten(entry.key)) {
                String key = findFeatureTag(entry.key);
                if (!TextUtils.isEmpty(key)) {
                    selectFeature(key);
                }
            }
        }
    }

    public static EyeBrightenFragment newInstance() {
        return new EyeBrightenFragment();
    }

    private void updateSelection(String tag) {
        for (int i = 0; i < featureContainer.getChildCount(); i++) {
            FeatureLayout child = (FeatureLayout) featureContainer.getChildAt(i);
            if (child.getTag().equals(tag)) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }
}
