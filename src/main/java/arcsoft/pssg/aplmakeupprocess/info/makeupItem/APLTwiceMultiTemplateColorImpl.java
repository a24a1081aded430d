/*
 * Models a makeup item that keeps two maps from contour area type to template-color parameters,
 * one for lighting and one for shadow, plus a second tag alongside the base item's tag. Instances
 * come only from createWith, which copies each incoming map and drops entries whose parameter is
 * null or whose template identity is invalid. Every clone method builds fresh maps and goes back
 * through createWith with the enabled flag set to true, so the filtering runs again on each clone.
 * Throughout, the bLighting flag picks the lighting map when true and the shadow map when false.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupContourAreaType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class APLTwiceMultiTemplateColorImpl extends APLMakeupItem{

    /**
     * Holds the shadow side's color identity: cloneWithNewTemplateColor writes the new identity
     * here when editing shadow, while the base extraTag receives it when editing lighting.
     */
    private String m_strSecondTag = null;
    /**
     * Null when createWith received a null lighting map; otherwise it holds only entries that
     * passed the createWith filter, possibly none.
     */
    private HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> m_lightingTCMap = null;
    private HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> m_shadowTCMap = null;

    /**
     * Private so that every instance is built by createWith and its entry filtering.
     */
    private APLTwiceMultiTemplateColorImpl(){}

    public static APLTwiceMultiTemplateColorImpl createWith(
            APLMakeupItemType itemType,
            boolean bItemEnabled,
            String strFirstTag,
            String strSecondTag,
            HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap,
            HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap
    ){
        APLTwiceMultiTemplateColorImpl obj = new APLTwiceMultiTemplateColorImpl();
        obj.baseInitWith(itemType, bItemEnabled, strFirstTag);
        if (lightingTCMap != null){
            // A new map is built so later changes to the caller's map do not reach this item; the
            // parameter objects themselves are stored as the same references. For example, an
            // input of {A: template "none.ini", B: valid template} keeps only B.
            obj.m_lightingTCMap = new HashMap<>();
            for (APLMakeupContourAreaType ratioType : lightingTCMap.keySet()){
                APLTemplateColorParamImpl param = lightingTCMap.get(ratioType);
                if (param != null && !isInvalidTemplate(param.getTemplateIdentity())){
                    obj.m_lightingTCMap.put(ratioType, param);
                }
            }
        }
        if (shadowTCMap != null){
            obj.m_shadowTCMap = new HashMap<>();
            for (APLMakeupContourAreaType ratioType : shadowTCMap.keySet()){
                APLTemplateColorParamImpl param = shadowTCMap.get(ratioType);
                if (param != null && !isInvalidTemplate(param.getTemplateIdentity())){
                    obj.m_shadowTCMap.put(ratioType, param);
                }
            }
        }
        // The second tag is stored as given, with no check, unlike the map entries.
        obj.m_strSecondTag = strSecondTag;
        return obj;
    }

    public static boolean isInvalidTemplate(String strTemplate){
        // A template counts as invalid when it is null, empty, or matches "none.ini" through
        // whetherSameObject.
        return (strTemplate == null || strTemplate.length() == 0 || APLMakeupItem.whetherSameObject(strTemplate, "none.ini"));
    }

    /**
     * Returns the map's live keySet view, so removing keys from it removes entries from this
     * item's map; returns null when the chosen map is null.
     */
    public Set<APLMakeupContourAreaType> areaTypeKeys(boolean bLighting){
        Set<APLMakeupContourAreaType> typeSet = null;
        if (bLighting){
            if (m_lightingTCMap != null){
                typeSet = m_lightingTCMap.keySet();
            }
        }else{
            if (m_shadowTCMap != null){
                typeSet = m_shadowTCMap.keySet();
            }
        }
        return typeSet;
    }

    /**
     * Passes null for the chosen side so the clone has no map there, and hands the other side's
     * map to createWith, which copies it. Both tags carry over unchanged.
     */
    public APLTwiceMultiTemplateColorImpl cloneWithClearTemplate(boolean bLighting){
        HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap = null;
        HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap = null;
        if (bLighting){
            shadowTCMap = m_shadowTCMap;
        }else{
            lightingTCMap = m_lightingTCMap;
        }
        return APLTwiceMultiTemplateColorImpl.createWith(this.itemType(), true, this.extraTag(), this.secondExtraTag(), lightingTCMap, shadowTCMap);
    }

    public APLTwiceMultiTemplateColorImpl cloneWithNewTemplateColor(
            boolean bLighting,
            APLMakeupContourAreaType tcAreaType,
            String strTemplate,
            String strColorIdentity,
            APLMakeupColorParamItemImpl colorParamItem)
    {
        // Both maps are copied first so that the put below changes only the clone, never this
        // instance.
        HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap = new HashMap<>();
        if (m_lightingTCMap != null){ lightingTCMap.putAll(m_lightingTCMap); }
        HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap = new HashMap<>();
        if (m_shadowTCMap != null){ shadowTCMap.putAll(m_shadowTCMap); }
        // The new parameter replaces any existing entry for the area. If strTemplate is invalid,
        // createWith then drops the entry, so the clone ends up with no entry for that area at
        // all.
        APLTemplateColorParamImpl param = APLTemplateColorParamImpl.createWith(strTemplate, colorParamItem);
        if (bLighting){
            lightingTCMap.put(tcAreaType,param);
        }else{
            shadowTCMap.put(tcAreaType,param);
        }

        String strFirstTag;
        String strSecondTag;
        // Editing lighting replaces the first tag with strColorIdentity and keeps the second;
        // editing shadow does the reverse.
        if (bLighting){
            strFirstTag = strColorIdentity;
            strSecondTag = this.secondExtraTag();
        }else{
            strFirstTag = this.extraTag();
            strSecondTag = strColorIdentity;
        }
        return APLTwiceMultiTemplateColorImpl.createWith(this.itemType(), true,strFirstTag, strSecondTag, lightingTCMap, shadowTCMap);
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float styleFactor){
        HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap = new HashMap<>();
        if (m_lightingTCMap!= null){ lightingTCMap.putAll(m_lightingTCMap);}
        Set<APLMakeupContourAreaType> lightingKeys = lightingTCMap.keySet();
        // Calling put on keys that already exist while iterating keySet only replaces values and
        // does not change the map's structure, so the loop does not trigger a
        // ConcurrentModificationException.
        for (APLMakeupContourAreaType type : lightingKeys){
            APLTemplateColorParamImpl param = lightingTCMap.get(type);
            // The intensity is scaled and rounded, and only the upper end is capped. For example,
            // 80 with a factor of 1.5 gives 120, which is capped to 100; with a factor of 0.5 it
            // gives 40.
            int intensity = Math.round(param.getIntensity() * styleFactor);
            intensity = Math.min(100, intensity);
            APLMakeupColorParamItemImpl newColorItem = param.getColorParamItem().cloneWithIntensity(intensity);
            APLTemplateColorParamImpl newParam = param.cloneWithColorParamItem(newColorItem);
            lightingTCMap.put(type,newParam);
        }
        HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap = new HashMap<>();
        if (m_shadowTCMap!= null){ shadowTCMap.putAll(m_shadowTCMap);}
        Set<APLMakeupContourAreaType> shadowKeys = shadowTCMap.keySet();
        for (APLMakeupContourAreaType type : shadowKeys){
            APLTemplateColorParamImpl param = shadowTCMap.get(type);
            int intensity = Math.round(param.getIntensity() * styleFactor);
            intensity = Math.min(100, intensity);
            APLMakeupColorParamItemImpl newColorItem = param.getColorParamItem().cloneWithIntensity(intensity);
            APLTemplateColorParamImpl newParam = param.cloneWithColorParamItem(newColorItem);
            shadowTCMap.put(type, newParam);
        }
        String strFirstTag;
        String strSecondTag;
        strFirstTag = this.extraTag();
        strSecondTag = this.secondExtraTag();
        return APLTwiceMultiTemplateColorImpl.createWith(this.itemType(), true, strFirstTag, strSecondTag,
                lightingTCMap, shadowTCMap);
    }

    /* getter methods */
    public APLMakeupColorParamItemImpl colorParamItem(boolean bLighting, APLMakeupContourAreaType tcAreaType){
        // Returns null when the chosen map is null, has no entry for the area, or the entry is
        // null.
        APLTemplateColorParamImpl param = null;
        if (bLighting){
            if (m_lightingTCMap != null){
                param = m_lightingTCMap.get(tcAreaType);
            }
        }else{
            if (m_shadowTCMap != null){
                param = m_shadowTCMap.get(tcAreaType);
            }
        }
        return param != null ? param.getColorParamItem() : null;
    }

    /* override methods */
    @Override
    public boolean equals(Object obj){
        if (this == obj){
            return true;
        }
        // An instanceof check is used, so subclass instances can compare as equal.
        if (obj == null || !(obj instanceof APLTwiceMultiTemplateColorImpl)){
            return false;
        }
        APLTwiceMultiTemplateColorImpl other = (APLTwiceMultiTemplateColorImpl) obj;
        // Compares the base item's state first, then both maps and the second tag. A null map and
        // an empty map are left to whetherSameObject to decide.
        return (super.equals(other)
                && APLMakeupItem.whetherSameObject(m_lightingTCMap, other.m_lightingTCMap)
                && APLMakeupItem.whetherSameObject(m_shadowTCMap, other.m_shadowTCMap)
                && APLMakeupItem.whetherSameObject(m_strSecondTag, other.m_strSecondTag));
    }

    /**
     * Returns the internal map itself rather than a copy, so changes made by the caller alter this
     * item and bypass the createWith filter.
     */
    public HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> getM_lightingTCMap() {
        return m_lightingTCMap;
    }

    public HashMap<APLMakeupContourAreaType, APLTemplateColorParamImpl> getM_shadowTCMap() {
        return m_shadowTCMap;
    }

    public boolean isNormalColor(boolean bLighting, APLMakeupContourAreaType contourAreaType){
        APLMakeupColorParamItemImpl colorParamItem = this.colorParamItem(bLighting, contourAreaType);
        // Returns false when the item is disabled or the area has no color parameter, and
        // otherwise defers to the color item.
        return (this.isEnabled() && colorParamItem != null) ? colorParamItem.isNormalColor() : false;
    }

    public boolean isNormalTemplate(boolean bLighting, APLMakeupContourAreaType contourAreaType){
        APLTemplateColorParamImpl item = null;
        if (bLighting){
            // Returns false when the map is missing, empty, or has no entry for the area. Entries
            // that createWith admitted already have a valid template, so this mostly detects
            // whether an entry is present.
            if (m_lightingTCMap != null && m_lightingTCMap.size() > 0){
                item = m_lightingTCMap.get(contourAreaType);
            }
        }else{
            if (m_shadowTCMap != null && m_shadowTCMap.size() > 0) {
                item = m_shadowTCMap.get(contourAreaType);
            }
        }
        return (item != null ? !APLTwiceMultiTemplateColorImpl.isInvalidTemplate(item.getTemplateIdentity()) : false);
    }

    /**
     * Returns true at the first entry on the chosen side that has a non-null parameter and color
     * item, a color item whose isValidParam is true, and a valid template. It returns false when
     * the item is disabled or the map is null or empty.
     */
    public boolean isValidItemParam(boolean bLighting){
        boolean bValid = false;
        if (this.isEnabled()){
            if (bLighting){
                if (m_lightingTCMap == null || m_lightingTCMap.size() <= 0){
                    return bValid;
                }
                Collection<APLTemplateColorParamImpl> paramValues = m_lightingTCMap.values();
                for (APLTemplateColorParamImpl param : paramValues){
                    if (param != null && param.getColorParamItem() != null){
                        if (param.getColorParamItem().isValidParam()){
                            if (!APLTwiceMultiTemplateColorImpl.isInvalidTemplate(param.getTemplateIdentity())){
                                bValid = true;
                                break;
                            }
                        }
                    }
                }
            }else{
                if (m_shadowTCMap == null || m_shadowTCMap.size() <= 0){
                    return bValid;
                }
                Collection<APLTemplateColorParamImpl> paramValues = m_shadowTCMap.values();
                for (APLTemplateColorParamImpl param : paramValues){
                    if (param != null && param.getColorParamItem() != null){
                        if (param.getColorParamItem().isValidParam()){
                            if (!APLTwiceMultiTemplateColorImpl.isInvalidTemplate(param.getTemplateIdentity())){
                                bValid = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return bValid;
    }

    @Override
    public boolean isValidParam(){
        // The item is usable if either the lighting side or the shadow side has at least one valid
        // entry.
        return (this.isValidItemParam(true) || this.isValidItemParam(false));
    }

    public String secondExtraTag() { return m_strSecondTag; }

    /**
     * Returns null when the chosen map is null or has no entry for the area, and otherwise returns
     * the stored template identity.
     */
    public String templateIdentity(boolean bLighting, APLMakeupContourAreaType tcAreaType){
        APLTemplateColorParamImpl param = null;
        if (bLighting){
            if (m_lightingTCMap != null){
                param = m_lightingTCMap.get(tcAreaType);
            }
        }else{
            if (m_shadowTCMap != null){
                param = m_shadowTCMap.get(tcAreaType);
            }
        }
        return (param != null ? param.getTemplateIdentity() : null);
    }
}
