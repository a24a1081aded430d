package app.makeup4;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.color.ColorSelection;
import app.frame.data.FeatureViewModel;
import app.frame.data.ValueSelector;

import com.jalsario.video.R;

import palette.ui.PaletteFragment;

/**
 * Bridges palette results from the shared FeatureViewModel to a Listener, and gates opening the
 * palette behind an unlock flag or an active subscription.
 */
public class ColorPaletteHelper {
    Listener listener;

    String key;
    FragmentActivity activity;
    ValueSelector palette;
    FeatureViewModel viewModel;

    boolean unlocked;

    public ColorPaletteHelper(FragmentActivity activity) {
        this(activity, activity);
    }

    /** A panel gives its view's lifecycle as owner, so its helper stops listening when its view goes. */
    public ColorPaletteHelper(FragmentActivity activity, LifecycleOwner owner) {
        this.activity = activity;
        // Scoped to the activity, so this helper shares one FeatureViewModel and its styleData
        // with anything else that asks the same activity.
        viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        viewModel.styleData.observe(owner, (colorSelection) -> ColorPaletteHelper.this.onResult(colorSelection));
    }

    private void onResult(ColorSelection select) {
        // Every helper observing styleData sees every event, so only events whose key equals this
        // helper's key are handled. A null or empty event key is always dropped, and so is the
        // last pick that a panel's new helper is handed before it has opened the palette.
        if (palette == null || TextUtils.isEmpty(select.key) || !select.key.equals(getKey())) {
            return;
        }

        // -127: the color changed, -128: the color was confirmed
        switch (select.type) {
            case -127:
                // The value is stored before the listener is notified, so listeners read the new
                // color. A value that is not an Integer throws ClassCastException.
                palette.setSingleValue((Integer) select.value);
                notifyChanged();
                break;
            case -128:
                palette.setSingleValue((Integer) select.value);
                notifyConfirmed();
                break;
        }
    }

    protected void notifyConfirmed() {
        if (null != listener) {
            listener.onPaletteConfirmed(palette);
        }
    }

    protected String getKey() {
        return key;
    }

    protected void showVipDialog() {
        SubscribeRouter.launchSubscribe(activity, activity.getString(R.string.makeup_palette_name), null);
    }

    protected void notifyChanged() {
        if (null != listener) {
            listener.onPaletteChanged(palette);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void applyPaletteId(int paletteId) {
        applyPalette(new ValueSelector(paletteId));
    }

    public void applyPalette(ValueSelector selector) {
        // Opens the palette only when unlocked or subscribing; otherwise the subscription screen
        // is launched instead.
        if (unlocked || SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            // Falls back to palette id 1 when no selector is given.
            int paletteId = 1;
            if (null != selector) {
                paletteId = selector.currentValue();
            }
            // Replaces the palette with a fresh selector holding only the id, rather than the
            // passed-in selector.
            palette = new ValueSelector(paletteId);

            PaletteFragment fragment = PaletteFragment.newInstance(getKey(), getKey(), paletteId);
            activity.getSupportFragmentManager().beginTransaction().add(R.id.f_layer_container, fragment, "featureFragment_colorPalette").commit();
        } else {
            showVipDialog();
        }
    }

    public interface Listener {
        void onPaletteChanged(ValueSelector palette);

        void onPaletteConfirmed(ValueSelector palette);
    }
}
