/*
 * A contact-lens item that holds a template identity, a three-intensity colour parameter and an
 * optional "empty" template identity. The item counts as having a real template only while its
 * template differs from the empty one, and isValidParam and isNormalColor both depend on that
 * check. Each variant is a new item made by createWith, which copies the fields. Changing the
 * template or switching to the empty template passes a null descriptor. Changing the colour
 * parameter or scaling by a style factor keeps extraTag.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLEyeColorItem extends APLMakeupItem{ // 美瞳

    /**
     * 美瞳对应的模板名
     */
    private String mTemplateIdentity;
    /**
     * 美瞳颜色和强度以及纹理强度
     */
    private APLMakeupColorParamThreeIntensityItemImpl mColorParamItem;
    /**
     * 空模板identity，此成员可为空
     */
    private String mEmptyTemplateIdentity;

    private APLEyeColorItem() {
        super();
    }

    static public APLEyeColorItem createWith(APLMakeupItemType itemType,
                                             boolean isEnabled,
                                             String extraDescriptor,
                                             String templateIdentity,
                                             APLMakeupColorParamThreeIntensityItemImpl colorItem,
                                             String emptyTemplateIdentity) {
        // Nothing here checks colorItem. If it is null, the intensity and colour getters fail when
        // they are called.
        APLEyeColorItem result = new APLEyeColorItem();
        result.baseInitWith(itemType, isEnabled, extraDescriptor);
        result.mTemplateIdentity = templateIdentity;
        result.mColorParamItem = colorItem;
        result.mEmptyTemplateIdentity = emptyTemplateIdentity;
        return result;
    }

    public APLEyeColorItem itemWithTemplateIdentity(String templateIdentity) {
        // A template change drops the descriptor by passing null, while the colour parameter and
        // the empty identity are kept.
        return createWith(this.itemType(), this.m_enabled, null, templateIdentity , this.mColorParamItem , this.mEmptyTemplateIdentity);
    }

    public APLEyeColorItem itemWithEmptyTemplate(){
        // The template is set to the empty identity itself, so isNormalTemplate on the result
        // reports no real template.
        return createWith(this.itemType(), this.m_enabled, null, this.mEmptyTemplateIdentity , this.mColorParamItem , this.mEmptyTemplateIdentity );
    }

    public APLEyeColorItem itemWithColorParamItem(APLMakeupColorParamThreeIntensityItemImpl colorParamItem) {
        return createWith(this.itemType(), this.m_enabled, this.extraTag(),  this.mTemplateIdentity, colorParamItem , this.mEmptyTemplateIdentity );
    }

    /**
     * 比较模板名和颜色参数，再比较基类信息
     */
    @Override
    public boolean equals(Object x) {
        // Identity is checked first. After that, the template and colour parameter must both match
        // before the base class is compared.
        if (this == x) {
            return true;
        }

        if (null != x && x instanceof APLEyeColorItem) {
            APLEyeColorItem colorItem = (APLEyeColorItem) x;

            // 模板信息
            if (APLMakeupItem.whetherSameObject(this.mTemplateIdentity,
                    colorItem.mTemplateIdentity)

                    && // 强度相关信息
                    APLMakeupItem.whetherSameObject(this.mColorParamItem,
                    colorItem.mColorParamItem)) {

                // 基类
                return super.equals(colorItem);
            }
        }
        return false;
    }

    public int getAreaIntensity() {
        return this.mColorParamItem.getAreaIntensity();
    }

    public APLMakeupColorParamThreeIntensityItemImpl getColorParam() {
        return mColorParamItem;
    }

    public int getColorValue(){
        return this.mColorParamItem.getColorValue();
    }

    public int getIntensity(){
        return this.mColorParamItem.getIntensity();
    }

    public String getTemplateIdentity(){
        return this.mTemplateIdentity;
    }

    public int getTextureIntensity(){
        return this.mColorParamItem.getTextureIntensity();
    }

    @Override
    public boolean isValidParam() {
        // All three must hold: the base checks, a template other than the empty one, and a valid
        // colour parameter.
        return super.isValidParam()  && isNormalTemplate()
                && this.mColorParamItem.isValidParam();
    }

    /**
     * 判断此项中的颜色信息是不是正常的
     * @return 如果存在即为 YES
     */
    public boolean isNormalColor(){
        return  (isNormalTemplate() && isEnabled() && this.mColorParamItem.isNormalColor());
    }

    public boolean isNormalTemplate() {
        // A template that matches the empty identity means no lens template is chosen.
        return !(APLMakeupItem.whetherSameObject(this.mTemplateIdentity,
                this.mEmptyTemplateIdentity));
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // Only the main intensity is rescaled and capped at 100. For example, 40 with factor 0.5
        // gives 20.
        int newIntensity = Math.min(100, (int) Math.round(this.getIntensity() * factor));
        APLMakeupColorParamThreeIntensityItemImpl colorParamItem = this.mColorParamItem.itemWithIntensity(newIntensity);
        return APLEyeColorItem.createWith(this.itemType(), this.m_enabled, this.extraTag() , this.mTemplateIdentity, colorParamItem, this.mEmptyTemplateIdentity);
    }
}
