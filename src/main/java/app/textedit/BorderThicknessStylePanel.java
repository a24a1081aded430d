/*
 * Registers a panel for the "textBorderThickness" key whose setup, view, release and click methods
 * do nothing.
 */
package app.textedit;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

public class BorderThicknessStylePanel extends StylePanel {

    protected BorderThicknessStylePanel(ComponentActivity activity) {
        super(activity, "textBorderThickness");
    }

    /**
     * Adds nothing to parent, so choosing this tab leaves the content area empty after selectTab
     * clears it.
     */
    @Override
    protected void attachView(ViewGroup parent) {

    }

    @Override
    protected void setup() {

    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {

    }
}
