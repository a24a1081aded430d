/*
 * Binds the color palette flow to a ColorPickerAdapter: the adapter's asset key picks which
 * palette events this helper handles, and a confirmed color is pushed back into the adapter.
 */
package app.makeup4;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import makeup.ui.ColorPickerAdapter;

public class MakeupColorPaletteHelper extends ColorPaletteHelper {
    ColorPickerAdapter adapter;

    public MakeupColorPaletteHelper(FragmentActivity activity, ColorPickerAdapter adapter) {
        this(activity, activity, adapter);
    }

    public MakeupColorPaletteHelper(FragmentActivity activity, LifecycleOwner owner, ColorPickerAdapter adapter) {
        super(activity, owner);
        this.adapter = adapter;
        this.adapter.setPickListener(this);
    }

    @Override
    protected void notifyConfirmed() {
        super.notifyConfirmed();
        if (null != palette) {
            // The adapter selects the confirmed palette first, so its listener receives the new
            // item and index.
            adapter.selectItem(palette, true, true);
            if (null != adapter.getListener()) {
                adapter.getListener().onColorSelected(adapter.getSelectedItem(), adapter.getSelectedIndex());
            }
        }
    }

    @Override
    protected String getKey() {
        // Empty while no adapter is set, and onResult drops empty keys.
        if (null == adapter) {
            return "";
        }
        return adapter.getAssetKey();
    }

    public void applyCurrent() {
        applyPalette(adapter.getSelectedItem());
    }
}
