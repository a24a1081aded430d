/*
 * Declares the operations shared by every makeup item edit session: reporting its session kind and
 * item type, a string tag, and two boolean switches. The nested enum lists the session kinds, each
 * with a fixed integer code.
 */
package arcsoft.pssg.aplmakeupprocess.api;

public interface APLMakeupItemEditSession {
    enum APLMakeupItemEditSessionType {
        APLMakeupItemEditSessionType_Unknown(0),
        // intensity 类型
        APLMakeupItemEditSessionType_Intensity(1),
        // color 类型
        APLMakeupItemEditSessionType_Color(2),
        // 模板+色彩 类型
        APLMakeupItemEditSessionType_TemplateColor(3),
        // 模板+多色彩 类型
        APLMakeupItemEditSessionType_TemplateMultiColor(4),
        // 模板+强度 类型
        APLMakeupItemEditSessionType_TemplateIntensity(5),
        // 双模板类型
        APLMakeupItemEditSessionType_TwiceTemplateColor(6),
        //模板+色彩 + 两个强度参数
        APLMakeupItemEditSessionType_TemplateColorTwoIntensity(7),
        //假发
        APLMakeupItemEditSessionType_Hair(8),
        APLMakeupItemEditSessionType_TwiceMultiTemplateColor(9),
        APLMakeupItemEditSessionType_Lipline(10),
        APLMakeupItemEditSessionType_3DFacePaint(11),
        APLMakeupItemEditSessionType_EyebrowShape(12),

        // 唇彩
        APLMakeupItemEditSessionType_LipstickUnion(301),

        // 金粉上下
        APLMakeupItemEditSessionType_GlitterUpLow(302),

        //双模板多颜色
        APLMakeupItemEditSessionType_TwiceTemplateMultiColor(303),
        APLMakeupItemEditSessionType_MultiTemplateIntensity(304),

        //双模板 颜色 强度 画笔定位
        APLMakeupItemEditSessionType_TwiceAccessory(305),
        APLMakeupItemEditSessionType_SingleAccessory(306),

        //1.一模板+三颜色
        APLMakeupItemEditSessionType_Lip(307),
        //基础底妆
        APLMakeupItemEditSessionType_Foundation(308),
        //2.眼影，眼珠颜色
        APLMakeupItemEditSessionType_EyeColor(309),

        /**
         * Ends the constant list; Java allows the trailing comma before it.
         */
        ;
        /**
         * Codes run 0 to 12 and then 301 to 309, so ordinal() cannot stand in for them; any
         * mapping to or from integers has to go through this field.
         */
        final int nativeInt;
        APLMakeupItemEditSessionType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }
    APLMakeupItemEditSessionType getSessionType();
    APLMakeupItemType getItemType();
    String getExtraTag();
    boolean setExtraTag(String newTag);
    /**
     * Each of the two switches has a getter and setter pair declared here; how they affect
     * processing is left to the implementing session.
     */
    boolean isForceMakeup();
    void setForceMakeup(boolean isForceMakeupValue);
    boolean isAlwaysUseDefautlIntensity();
    void setAlwaysUseDefautlIntensity(boolean isAlwaysUseDefautlIntensity);
}
