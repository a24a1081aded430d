package app.makeup4;

import androidx.fragment.app.FragmentActivity;

import makeup.ui.ColorPickerAdapter;

/**
 * Ties the palette to a ColorPickerAdapter: the adapter supplies the key and receives confirmed
 * colors.
 */
public class MakeupColorPaletteHelper extends ColorPaletteHelper {
    ColorPickerAdapter makeupController;

    public MakeupColorPaletteHelper(FragmentActivity activity, ColorPickerAdapter controller) {
        super(activity);
        this.makeupController = controller;
        this.makeupController.setPickListener(this);
    }

    @Override
    protected void notifyConfirmed() {
        // The outer listener runs first. Then the adapter selects the palette and its own listener
        // gets the resulting item and index.
        super.notifyConfirmed();
        if (null != palette) {
            makeupController.selectItem(palette, true, true);
            if (null != makeupController.getListener()) {
                makeupController.getListener().onColorSelected(makeupController.getSelectedItem(), makeupController.getSelectedIndex());
            }
        }
    }

    @Override
    protected String getKey() {
        // Guards calls made before the constructor assigns the adapter. The empty key makes
        // onResult drop the event.
        if (null == makeupController) {
            return "";
        }
        return makeupController.getAssetKey();
    }

    public void applyCurrent() {
        applyPalette(makeupController.getSelectedItem());
    }
}
