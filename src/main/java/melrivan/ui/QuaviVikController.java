package melrivan.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.stylesets.bean.StyleSetsBean;

import config.ActivityConfig;

/**
 * The quavivik (MelriVan) effect of the editor: remembers the applied item.
 */
public class QuaviVikController {
    private AppCompatActivity activity;
    private ActivityConfig config;
    private ItemData currentItem;

    public QuaviVikController(AppCompatActivity activity, ActivityConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /** Applies the item (the default item clears the effect); {@code bean} may be null. */
    public void applyEffectItem(ItemData item, StyleSetsBean.Quavivik bean, boolean fromUser) {
        currentItem = item;
    }

    public ItemData getCurrentItem() {
        return currentItem;
    }

    public void release() {
        currentItem = null;
        activity = null;
        config = null;
    }
}
