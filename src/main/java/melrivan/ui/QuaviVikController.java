package melrivan.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.stylesets.bean.StyleSetsBean;

import config.ActivityConfig;
import com.jalsario.melrivan.data.MelriVanData;
import download2.DownloadPaths;
import segment.SegmentRenderer;

/**
 * The quavivik (MelriVan) effect of the editor: applies an item through engine effect 12 and
 * remembers it.
 */
public class QuaviVikController {
    private AppCompatActivity activity;
    private ActivityConfig config;
    private ItemData currentItem;

    public QuaviVikController(AppCompatActivity activity, ActivityConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * Applies the item through the quavivik effect (engine effect 12, created on first use); the
     * default item (id 0) clears the effect. {@code bean} may be null.
     */
    public void applyEffectItem(ItemData item, StyleSetsBean.Quavivik bean, boolean fromUser) {
        currentItem = item;
        boolean clear = item == null || item.id <= 0;
        SegmentRenderer effect = (SegmentRenderer) config.getEditSession().engine.findEffect(12);
        if (effect == null) {
            if (clear) return;
            effect = new SegmentRenderer(activity);
            config.getEditSession().engine.addEffect(effect);
        }
        MelriVanData data = null;
        if (!clear) {
            // The effect's folder is <quavivik dir>/<id>/ (MelriVanData.getPath), read from files.
            data = new MelriVanData();
            data.key = item.getKey();
            data.id = String.valueOf(item.id);
            data.path = DownloadPaths.getDirForType("quavivik");
            data.sourceType = 2;
        }
        effect.applyEffect(data);
        config.getEditSession().engine.refresh();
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
