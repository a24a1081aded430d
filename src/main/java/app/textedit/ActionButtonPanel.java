/*
 * Builds the action-button row that the other panels add under their own content. A tap on its
 * left button becomes a "none" feature entry for the panel's style key on the activity-scoped
 * FeatureViewModel.
 */
package app.textedit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatTextView;

import app.frame.data.FeatureEntry;
import com.jalsario.video.R;

public class ActionButtonPanel extends StylePanel{
    public ActionButtonPanel(ComponentActivity activity, String styleKey) {
        super(activity,styleKey);
    }

    @Override
    public void attachView(ViewGroup parent) {
        if(container==null) {
            // The row is inflated once and cached in container; later calls only re-add it to the
            // new parent.
            container=(ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.layout_action_buttons,null);
            container.findViewById(R.id.btn_left).setOnClickListener(this);
            // The save button only gets its text and an unselected state here; no click listener
            // is set on it.
            AppCompatTextView appCompatTextView=container.findViewById(R.id.btn_save);
            appCompatTextView.setText(R.string.save);
            appCompatTextView.setSelected(false);
        }
        parent.addView(container);
    }

    @Override
    protected void setup() {
        initViewModel();
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_left) {
            // For example, a row built with key "textColor" publishes
            // FeatureEntry.ofNone("textColor") to paramData.
            viewModel.paramData.setValue(FeatureEntry.ofNone(styleKey));
        }
    }
}
