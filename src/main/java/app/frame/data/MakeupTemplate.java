/*
 * Builds makeup panel entries through static factories that all funnel into two builders. ofType
 * makes a slot's "none" entry with a ValueSelector built from 0. The private five-argument create
 * fills the key, name, path, resource type, sort index and slot. The other factories only forward
 * to these two and supply fixed defaults.
 */
package app.frame.data;

import com.jalsario.video.feature.common.bean.ItemData;
import com.jalsario.video.feature.server.respnse.TemplateAdapterData;

/**
 * One makeup template of a feature panel: its key, thumbnail, upper/lower slot
 * ({@code templateType}: 0 single, 1 upper, 2 lower), its colour slots and the item it came from.
 */
public class MakeupTemplate extends TemplateAdapterData {
    /**
     * ofType uses this as both key and name, and isOriginal recognises the entry by its key alone.
     */
    public static final String NONE = "none";

    public int templateType;
    public int sortIndex;
    public ValueSelector selector;
    public ItemData item;

    /** The "none" entry of a panel's slot. */
    public static MakeupTemplate ofType(int templateType) {
        MakeupTemplate template = new MakeupTemplate();
        template.key = NONE;
        template.name = NONE;
        template.templateType = templateType;
        template.selector = new ValueSelector(0);
        return template;
    }

    public static MakeupTemplate create(int templateType) {
        return ofType(templateType);
    }

    public static MakeupTemplate createNone(int templateType) {
        return ofType(templateType);
    }

    public static MakeupTemplate createDefault(int templateType) {
        return ofType(templateType);
    }

    public static MakeupTemplate createEmpty(int templateType) {
        return ofType(templateType);
    }

    public static MakeupTemplate fromId(int templateType) {
        return ofType(templateType);
    }

    /** A template whose thumbnail is an asset. */
    public static MakeupTemplate create(String key, String assetPath, int templateType) {
        // Fixes resType at 3 and sortIndex at 0. For example, create("k", "a.png", 2) gives
        // templateType 2.
        return create(key, assetPath, 3, 0, templateType);
    }

    public static MakeupTemplate of(String key, String assetPath, int templateType) {
        return create(key, assetPath, templateType);
    }

    public static MakeupTemplate ofFile(String key, String assetPath, int templateType) {
        return create(key, assetPath, templateType);
    }

    public static MakeupTemplate createLocal(String key, String assetPath, int templateType) {
        return create(key, assetPath, templateType);
    }

    public static MakeupTemplate createRemote(String key, String path, int resType, int templateType) {
        return create(key, path, resType, 0, templateType);
    }

    /**
     * In this four-int overload the last argument is the sort index, not the slot, and the slot is
     * always 0. For example, create(k, p, 2, 5) gives resType 2, sortIndex 5 and templateType 0.
     */
    public static MakeupTemplate create(String key, String path, int resType, int sortIndex) {
        return create(key, path, resType, sortIndex, 0);
    }

    /**
     * Only this builder sets resPath and resType. It leaves selector null, so valueCount returns 0
     * until a selector is assigned.
     */
    private static MakeupTemplate create(String key, String path, int resType, int sortIndex, int templateType) {
        MakeupTemplate template = new MakeupTemplate();
        template.key = key;
        template.name = key;
        template.resPath = path;
        template.resType = resType;
        template.sortIndex = sortIndex;
        template.templateType = templateType;
        return template;
    }

    public boolean isUpper() {
        // Only slot 1 counts as upper; both 0 (single) and 2 (lower) return false.
        return 1 == templateType;
    }

    public boolean isOriginal() {
        return NONE.equals(key);
    }

    /** How many colour slots the template has. */
    public int valueCount() {
        return selector == null || selector.values == null ? 0 : selector.values.length;
    }

    public ItemData getItem() {
        return item;
    }

    public void setItem(ItemData item) {
        this.item = item;
    }
}
