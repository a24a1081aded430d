/*
 * Builds one centered feature item, adds it to the given container and fills it from an
 * IndexLabel, with badges shown from the label's selected and enabled flags. The label is stored
 * as the view's tag so the click listener can read it back from the clicked view.
 */
package app.render;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.feature.BadgeHelper;
import app.frame.data.IndexLabel;

import com.jalsario.video.widget.FeatureLayout;

public class FeatureLayoutFactory {
    public static FeatureLayout createFeatureLayout(ViewGroup container, IndexLabel indexLabel, View.OnClickListener onClickListener) {
        FeatureLayout view = new FeatureLayout(container.getContext());
        // A width of 0 with weight 1 makes the items share the row's width equally.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayoutParams.weight = 1;
        // dimension resource used as the spacing between feature items
        linearLayoutParams.rightMargin = container.getContext().getResources().getDimensionPixelOffset(2131165472);
        view.setLayoutParams(linearLayoutParams);
        view.setGravity(Gravity.CENTER);
        view.setTag(indexLabel);
        view.setOnClickListener(onClickListener);
        container.addView(view);
        // Bind runs after addView, so the item is already attached to the container when its name
        // and icons are set.
        view.bind(indexLabel.name, indexLabel.selectedIconRes, indexLabel.unselectedIconRes);
        BadgeHelper.showBadges(container.getContext(), view, indexLabel.selected, indexLabel.enabled);
        return view;
    }
}
