package arcsoft.pssg.aplmakeupprocess.api;

import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;

import java.util.ArrayList;

/**
 * One part of a style item being split (e.g. eyeshadow into upper and lower): its type, template,
 * tag and colors.
 */
public class APLSeparationOfMakeupItem {

    private final APLMakeupItemType m_itemType;
    private final String m_template;
    private final String m_tagString;
    private ArrayList<APLMakeupColorParamItemImpl> m_colorParams;

    public APLSeparationOfMakeupItem(APLMakeupItemType itemType, String template, String tagString) {
        m_itemType = itemType;
        m_template = template;
        m_tagString = tagString;
    }

    public APLMakeupItemType itemType() {
        return m_itemType;
    }

    public String template() {
        return m_template;
    }

    public String tagString() {
        return m_tagString;
    }

    /** Keeps a copy of the list (the items themselves are immutable). */
    public void copyColorParams(ArrayList<APLMakeupColorParamItemImpl> colorParams) {
        m_colorParams = colorParams == null ? null : new ArrayList<>(colorParams);
    }

    public ArrayList<APLMakeupColorParamItemImpl> getColorParams() {
        return m_colorParams;
    }
}
