package melrivan.ui;

import android.text.TextUtils;

import com.jalsario.video.feature.common.bean.ItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The quavivik (MelriVan) effect items known to the editor, looked up by key.
 */
public class MelriVanRepository {
    private static final MelriVanRepository INSTANCE = new MelriVanRepository();
    private final List<ItemData> items = new ArrayList<>();

    public static MelriVanRepository getInstance() {
        return INSTANCE;
    }

    public synchronized void setItems(List<ItemData> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public synchronized List<ItemData> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized ItemData findById(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (ItemData item : items) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }
}
