/*
 * Base state shared by every makeup item: an item type, an enabled flag, an optional extra tag and
 * a runtime special flag, plus null-safe equality helpers used by the subclasses. Subclasses
 * construct through the package-private constructor and then run baseInitWith, directly or through
 * a parent initWith, before the item is used. Most fields have no setters, so subclasses produce
 * changed copies rather than editing in place.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public abstract class APLMakeupItem {

    /**
     * Each constant carries an integer kept in nativeInt, numbered 0 to 19 in declaration order.
     */
    public enum APLMakeupItemFormatType {
        APLMakeupItemFormatType_Unknown(0),
        APLMakeupItemFormatType_Intensity(1),
        APLMakeupItemFormatType_Color(2),
        APLMakeupItemFormatType_TemplateColor(3),
        APLMakeupItemFormatType_TemplateMultiColor(4),
        APLMakeupItemFormatType_TemplateIntensity(5),
        APLMakeupItemFormatType_TwiceTemplateColor(6),
        APLMakeupItemFormatType_TemplateColorTwoIntensity(7),
        APLMakeupItemFormatType_Hair(8),
        APLMakeupItemFormatType_TwiceMultiTemplateColor(9),
        APLMakeupItemFormatType_Lipline(10),
        APLMakeupItemFormatType_FaceShape(11),
        APLMakeupItemFormatType_TwiceTemplateMultiColor(12),
        APLMakeupItemFormatType_Paint(13),
        APLMakeupItemFormatType_MultiFacePaint(14),
        APLMakeupItemFormatType_TwiceAccessory(15),
        APLMakeupItemFormatType_EyebrowShape(16),
        APLMakeupItemFormatType_SingleAccessory(17),
        APLMakeupItemFormatType_Lip(18),
        APLMakeupItemFormatType_EyeColor(19);

        final int nativeInt;
        APLMakeupItemFormatType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * Null-safe equality: two nulls or the same reference count as equal, exactly one null counts
     * as unequal, otherwise the first object's equals decides.
     */
    public static boolean whetherSameObject(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null)
            return false;

        return o1.equals(o2);
    }

    public boolean isEnabled() {
        return this.m_enabled;
    }

    APLMakeupItem() {
    }

    /**
     * Must run before the item is queried or compared, since isEnabled, getItemType, extraTag and
     * equals all read these fields.
     */
    void baseInitWith(APLMakeupItemType itemType, boolean enabled, String strExtraTag) {
        this.m_itemType = itemType;
        this.m_enabled = enabled;
        this.m_strExtraTag = strExtraTag;
    }

    /**
     * The base version ignores the factor and hands back this same instance; subclasses that scale
     * intensity override it.
     */
    public APLMakeupItem cloneWithStyleFactor(float styleFactor) {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof APLMakeupItem)) {
            return false;
        }

        APLMakeupItem item = (APLMakeupItem)o;

        // Item type is compared by reference and the tag through whetherSameObject; subclass state
        // is left to the overriding equals methods.
        return this.m_itemType == item.m_itemType && this.m_enabled == item.m_enabled
               && m_rtSpecialFlag == item.m_rtSpecialFlag
               && APLMakeupItem.whetherSameObject(this.m_strExtraTag, item.m_strExtraTag);
    }

    public final String extraTag() {
        return m_strExtraTag;
    }

    public final APLMakeupItemType getItemType() {
        return m_itemType;
    }

    public final boolean getRTSpecialFlag() {
        return this.m_rtSpecialFlag;
    }

    /**
     * By default an item is valid exactly when it is enabled; subclasses add their own checks on
     * top of this.
     */
    public boolean isValidParam() {
        return this.isEnabled();
    }

    public final APLMakeupItemType itemType() {
        return this.m_itemType;
    }

    public final void setRTSpecialFlag(boolean rtSpecialFlag) {
        m_rtSpecialFlag = rtSpecialFlag;
    }


    /**
     * Package-visible so subclasses in this package can carry the flag over into the copies they
     * build.
     */
    boolean m_enabled;

    private APLMakeupItemType m_itemType;
    private String m_strExtraTag;
    private boolean m_rtSpecialFlag=false;


}
