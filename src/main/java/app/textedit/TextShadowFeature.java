/*
 * Registers a panel under the textShadow key whose setup, attach, click and release hooks all do
 * nothing, so attaching it adds no views.
 */
package app.textedit;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

public class TextShadowFeature extends StylePanel {

    protected TextShadowFeature(ComponentActivity activity) {
        super(activity, "textShadow");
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
