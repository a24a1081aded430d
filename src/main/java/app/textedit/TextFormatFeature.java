/*
 * Registers a panel under the textFormat key whose setup, attach, click and release hooks all do
 * nothing, so attaching it adds no views.
 */
package app.textedit;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

public class TextFormatFeature extends StylePanel {

    protected TextFormatFeature(ComponentActivity activity) {
        super(activity, "textFormat");
    }

    @Override
    protected void setup() {

    }

    @Override
    protected void attachView(ViewGroup parent) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void release() {

    }
}
