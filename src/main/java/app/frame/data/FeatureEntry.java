/*
 * Tagged record for one feature row: the private constructor sets a key and an integer kind, and
 * each static factory picks the kind and fills only the payload fields that kind uses, leaving the
 * rest null. The factories use kinds 0 through 8. Kind 2 is shared by ofFeature and
 * ofLookSelector, so code reading a kind-2 entry must check whether featureInfo or lookInfo is
 * set. All fields are public and mutable, and enabled starts true.
 */
package app.frame.data;

import app.template.MakeupItem;

import com.jalsario.aplbase.data.EffectData;
import com.jalsario.video.feature.server.respnse.FeatureInfo;

public class FeatureEntry {

    private FeatureEntry(String key, int kind) {
        this.key = key;
        this.kind = kind;
    }

    public String key;
    public int kind;
    public FeatureEntry parent;

    public boolean enabled = true;
    public MakeupParam param;
    public MakeupTemplate lookInfo;
    public FeatureInfo featureInfo;
    public EffectData effectData;
    public ValueSelector selector;
    public MakeupTab tab;
    public MakeupItem shape;

    public static FeatureEntry ofNone(String key) {
        return new FeatureEntry(key, 0);
    }

    public static FeatureEntry ofSelector(ValueSelector selector, String key) {
        FeatureEntry featureEntry = new FeatureEntry(key, 1);
        featureEntry.selector = selector;
        return featureEntry;
    }

    public static FeatureEntry ofEffect(EffectData effectData, String key) {
        FeatureEntry featureEntry = new FeatureEntry(key, 8);
        featureEntry.effectData = effectData;
        return featureEntry;
    }

    public static FeatureEntry ofSix(String key) {
        return new FeatureEntry(key, 6);
    }

    public static FeatureEntry ofSeven(String key) {
        return new FeatureEntry(key, 7);
    }

    public static FeatureEntry ofShape(MakeupItem shape, String key) {
        FeatureEntry featureEntry = new FeatureEntry(key, 5);
        featureEntry.shape = shape;
        return featureEntry;
    }

    /**
     * Note the order: kind comes before value here, while create takes (key, value, kind).
     */
    public static FeatureEntry ofParam(ValueSelector selector, String itemKey, int kind, int value) {
        // The entry itself is always kind 3, and the caller's kind goes only into the MakeupParam;
        // for example ofParam(s, "Lipstick", 2, 40) builds a kind-3 entry whose param has value 40
        // and kind 2.
        FeatureEntry featureEntry = new FeatureEntry(itemKey, 3);
        featureEntry.param = MakeupParam.create(itemKey, value, kind);
        featureEntry.selector = selector;
        return featureEntry;
    }

    public static FeatureEntry ofFeature(FeatureInfo featureInfo, String key) {
        FeatureEntry featureEntry = new FeatureEntry(key, 2);
        featureEntry.featureInfo = featureInfo;
        return featureEntry;
    }

    public static FeatureEntry ofLookSelector(MakeupTemplate lookInfo, ValueSelector selector, String key) {
        FeatureEntry featureEntry = new FeatureEntry(key, 2);
        featureEntry.selector = selector;
        featureEntry.lookInfo = lookInfo;
        return featureEntry;
    }

    public static FeatureEntry ofFour(String key) {
        return new FeatureEntry(key, 4);
    }

}
