/*
 * An item holding an ordered list of template layers, where the last entry acts as the current,
 * topmost layer. Each editing method copies the list shallowly (the same layer objects), changes
 * the copy and returns a new item through createWith, so the receiver keeps its own list. Most
 * edits return an enabled item whatever the receiver's flag; setCurTemplateIdentity, both
 * updateTop methods and cloneWithStyleFactor keep the receiver's flag instead. New layers start
 * from the shared APLMakeupParamFactory default for the item type and then take the requested
 * identity.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;

public class APLMakeupMultiTemplateItem extends APLMakeupItem {
    APLMakeupMultiTemplateItem() {
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * the item.
     */
    public static APLMakeupMultiTemplateItem createWith(APLMakeupItemType itemType, boolean enabled, ArrayList<APLMakeupTemplateInfo> templateInfos) {
        APLMakeupMultiTemplateItem item = new APLMakeupMultiTemplateItem();
        item.initWith(itemType, enabled, templateInfos);

        return item;
    }

    /**
     * Only the top layer changes, becoming a copy whose identity is its own empty identity; a null
     * or empty list yields an enabled item with an empty list.
     */
    public APLMakeupMultiTemplateItem clearCurTemplateIdentity() {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        APLMakeupTemplateInfo templateInfo = null;
        if (newTemplateInfos.size() > 0) {
            templateInfo = newTemplateInfos.get(newTemplateInfos.size() - 1);
        }
        if (templateInfo != null) {
            APLMakeupTemplateInfo newTemplateInfo = templateInfo.cloneWithTemplateIdentity(templateInfo.getEmptyTemplateIdenity());
            newTemplateInfos.set(newTemplateInfos.size() - 1, newTemplateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    /**
     * Puts templateInfo in the top slot: on an empty list it becomes the only layer, otherwise it
     * overwrites the last one.
     */
    public APLMakeupMultiTemplateItem cloneCurTemplateWithInfo(APLMakeupTemplateInfo templateInfo) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        if (newTemplateInfos.size() == 0) {
            newTemplateInfos.add(templateInfo);
        }
        else {
            newTemplateInfos.set(newTemplateInfos.size() -1, templateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    public APLMakeupMultiTemplateItem cloneTemplateWithInfo(APLMakeupTemplateInfo templateInfo, String templateId) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        if (newTemplateInfos.size() == 0) {
            newTemplateInfos.add(templateInfo);
        }
        else {
            int posIndex = newTemplateInfos.size() - 1;
            // The search skips the last layer, so the top slot is the fallback whenever templateId
            // matches no lower layer: with identities [a, b, c], templateId b replaces index 1,
            // while c or an unknown id both replace index 2.
            for (int i = 0; i < newTemplateInfos.size() - 1; i++) {
                APLMakeupTemplateInfo tempInfo = newTemplateInfos.get(i);
                if (tempInfo.getTemplateIdentity().equals(templateId)) {
                    posIndex = i;
                    break;
                }
            }
            newTemplateInfos.set(posIndex, templateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float styleFactor) {
        // With no layers there is nothing to scale, so the same instance comes back.
        if (this.templateInfos == null || this.templateInfos.size() == 0) {
            return this;
        }
        ArrayList<APLMakeupTemplateInfo> destTemplateInfos = new ArrayList<>();
        for (int i = 0; i < this.templateInfos.size(); i++) {
            APLMakeupTemplateInfo makeupTemplateInfo = this.templateInfos.get(i);
            // Layers whose isValidParam is false are dropped from the result rather than kept
            // unscaled; if none pass, the new item has an empty list.
            if (makeupTemplateInfo.isValidParam()) {
                // Intensity 40 with factor 3 gives 120, capped to 100; only the top end is capped.
                int templateIntensity = Math.min(100, Math.round(makeupTemplateInfo.getIntensity() * styleFactor));
                APLMakeupTemplateInfo destTemplate = makeupTemplateInfo.createWithTemplateIntensity(templateIntensity);
                destTemplateInfos.add(destTemplate);
            }
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), m_enabled, destTemplateInfos);
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof APLMakeupMultiTemplateItem)) {
            return false;
        }

        APLMakeupMultiTemplateItem item = (APLMakeupMultiTemplateItem)o;
        // From the base state only the type and enabled flag are checked here; the lists are then
        // compared with ArrayList.equals, element by element and in order.
        if ((this.itemType() != item.itemType()) || (this.m_enabled != item.m_enabled)) {
            return false;
        }
        else {
            return APLMakeupItem.whetherSameObject(this.templateInfos, item.templateInfos);
        }
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this item.
     */
    public ArrayList<APLMakeupTemplateInfo> getMakeupTemplateInfo() {
        return this.templateInfos;
    }

    void initWith(APLMakeupItemType itemType, boolean enabled, ArrayList<APLMakeupTemplateInfo> templateInfos) {
        // Template-list items always pass a null extra tag.
        super.baseInitWith(itemType, enabled,null);
        this.templateInfos = templateInfos;
    }

    public APLMakeupMultiTemplateItem insertTemplateIdentity(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }

        APLMakeupParamFactory paramFactory = APLMakeupParamFactory.sharedInstance();
        // The factory default is cloned with the given identity and appended, so it becomes the
        // new top layer.
        APLMakeupTemplateInfo defualtTemplateInfo = paramFactory.createDefualtMakeupTemplateInfo(this.getItemType());
        defualtTemplateInfo = defualtTemplateInfo.cloneWithTemplateIdentity(templateIdentity);
        newTemplateInfos.add(defualtTemplateInfo);

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    @Override
    public boolean isValidParam() {
        // Valid needs the item enabled, a non-null list, and at least one layer whose
        // isNormalTemplate is true; an empty list fails.
        if(!super.isValidParam()) {
            return false;
        }

        if(this.templateInfos == null) {
            return false;
        }

        boolean validTemplate = false;
        for(int i = 0; i < this.templateInfos.size(); i++) {
            APLMakeupTemplateInfo makeupTemplateInfo = this.templateInfos.get(i);
            if(makeupTemplateInfo.isNormalTemplate()) {
                validTemplate = true;
                break;
            }
        }

        return validTemplate;
    }

    public APLMakeupMultiTemplateItem moveTemplateLayer(int fromIndex, int toIndex) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        // An out-of-range fromIndex leaves the copy unchanged.
        if (fromIndex >= 0 && fromIndex < newTemplateInfos.size()) {
            APLMakeupTemplateInfo templateInfo = newTemplateInfos.get(fromIndex);
            newTemplateInfos.remove(fromIndex);
            // toIndex is read against the list after removal, and anything out of range appends:
            // [A, B, C] moving 0 to 2 gives [B, C, A] because the size is now 2, while moving 2 to
            // 0 gives [C, A, B].
            if (toIndex < 0 || toIndex >= newTemplateInfos.size()) {
                toIndex = newTemplateInfos.size();
            }
            newTemplateInfos.add(toIndex, templateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    public APLMakeupMultiTemplateItem removeTemplateLayer(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        APLMakeupTemplateInfo oldTemplateInfo = null;
        // Only the first layer with a matching identity is taken; no match returns an unchanged
        // copy.
        for (int i = 0; i < newTemplateInfos.size(); i++) {
            APLMakeupTemplateInfo templateInfo = newTemplateInfos.get(i);
            if (templateInfo.getTemplateIdentity().equals(templateIdentity)) {
                oldTemplateInfo = templateInfo;
                break;
            }
        }
        if (oldTemplateInfo != null) {
            newTemplateInfos.remove(oldTemplateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    public APLMakeupMultiTemplateItem removeTemplateLayerOfLayerIndex(int layerIndex) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }

        // An invalid index returns an unchanged copy instead of throwing.
        if (layerIndex >= 0 && layerIndex < newTemplateInfos.size()) {
            newTemplateInfos.remove(layerIndex);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    public APLMakeupMultiTemplateItem setCurTemplateIdentity(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }

        // On an empty list a default layer for the item type is added first so there is a top slot
        // to change; if the factory returns null the list stays empty and nothing is set.
        if (newTemplateInfos.size() == 0) {
            APLMakeupTemplateInfo defualtTemplateInfo = APLMakeupParamFactory.sharedInstance().createDefualtMakeupTemplateInfo(this.getItemType());
            if (defualtTemplateInfo != null) {
                newTemplateInfos.add(defualtTemplateInfo);
            }
        }

        APLMakeupTemplateInfo templateInfo = null;
        if (newTemplateInfos.size() > 0) {
            templateInfo = newTemplateInfos.get(newTemplateInfos.size() - 1);
        }
        if (templateInfo != null) {
            // The top layer is replaced by its cloneWithDefualtParamInfo copy for the new
            // identity, not just given a new identity as in clearCurTemplateIdentity.
            APLMakeupTemplateInfo newTemplateInfo = templateInfo.cloneWithDefualtParamInfo(templateIdentity);
            newTemplateInfos.set(newTemplateInfos.size() - 1, newTemplateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), this.isEnabled(), newTemplateInfos);
    }

    public APLMakeupMultiTemplateItem updateTopTemplateLayer(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        APLMakeupTemplateInfo oldTemplateInfo = null;
        for (int i = 0; i < newTemplateInfos.size(); i++) {
            APLMakeupTemplateInfo templateInfo = newTemplateInfos.get(i);
            if (templateInfo.getTemplateIdentity().equals(templateIdentity)) {
                oldTemplateInfo = templateInfo;
                break;
            }
        }
        // Moving the first matching layer to the end makes it the top layer while the rest keep
        // their relative order: [a, b, c] with b gives [a, c, b].
        if (oldTemplateInfo != null) {
            newTemplateInfos.remove(oldTemplateInfo);
            newTemplateInfos.add(oldTemplateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), this.isEnabled(), newTemplateInfos);
    }

    public APLMakeupMultiTemplateItem updateTopTemplateLayerOfLayerIndex(int layerIndex) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        APLMakeupTemplateInfo oldTemplateInfo = null;
        // Same move to the top as updateTopTemplateLayer, but chosen by position; an out-of-range
        // index returns an unchanged copy.
        if (layerIndex >= 0 && layerIndex < newTemplateInfos.size()) {
            oldTemplateInfo = newTemplateInfos.get(layerIndex);
        }
        if (oldTemplateInfo != null) {
            newTemplateInfos.remove(oldTemplateInfo);
            newTemplateInfos.add(oldTemplateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), this.isEnabled(), newTemplateInfos);
    }

    public APLMakeupMultiTemplateItem insertTemplateIdentity(String templateIdentity, int tempTemplateIndex) {
        ArrayList<APLMakeupTemplateInfo> newTemplateInfos = new ArrayList<>();
        if (this.templateInfos != null && this.templateInfos.size() > 0) {
            newTemplateInfos = new ArrayList<>(this.templateInfos);
        }
        APLMakeupParamFactory paramFactory = APLMakeupParamFactory.sharedInstance();
        APLMakeupTemplateInfo defualtTemplateInfo = paramFactory.createDefualtMakeupTemplateInfo(this.getItemType());
        defualtTemplateInfo = defualtTemplateInfo.cloneWithTemplateIdentity(templateIdentity);
        // Inserts before the layer at tempTemplateIndex; an index equal to the size or outside the
        // range appends, so the new layer becomes the top one.
        if (tempTemplateIndex >= 0 && tempTemplateIndex < newTemplateInfos.size()) {
            newTemplateInfos.add(tempTemplateIndex, defualtTemplateInfo);
        }
        else {
            newTemplateInfos.add(defualtTemplateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(this.getItemType(), true, newTemplateInfos);
    }

    /**
     * Ordered with the top layer last; every method treats null the same as an empty list.
     */
    private ArrayList<APLMakeupTemplateInfo> templateInfos;
}
