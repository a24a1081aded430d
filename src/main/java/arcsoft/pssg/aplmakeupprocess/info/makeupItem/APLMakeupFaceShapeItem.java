/*
 * A contour item that adds a model identity to a template-and-intensity item. createItemWith
 * accepts any item type and looks up the empty template identity for that type in
 * APLMakeupParamFactory. createWith fixes the type to face shape. Validity needs the item enabled,
 * a positive intensity, and either a non-empty model or a real template. Each clone goes through
 * createWith, so it gets the face-shape type.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

/**
 * 轮廓修容
 */
public class APLMakeupFaceShapeItem extends APLMakeupTemplateIntensityItem {

    /**
     * A null or empty value means no model is selected, as isNormalModel checks.
     */
    private String m_strModelIdentity ;

    private APLMakeupFaceShapeItem(){
        super();
        m_strModelIdentity = null;
    }

    static public APLMakeupFaceShapeItem createItemWith(APLMakeupItemType itemType,
                                                        String strModelIdentity,
                                                        Boolean isEnabled,
                                                        String extraDescriptor,
                                                        String strTemplateIdentity,
                                                        int nTemplateIntensity ){
        APLMakeupFaceShapeItem result = new APLMakeupFaceShapeItem();
        // isEnabled is unboxed here, so a null Boolean throws a NullPointerException.
        result.initWithItemType(itemType, isEnabled.booleanValue(), extraDescriptor, nTemplateIntensity);
        result.m_templateIdentity = strTemplateIdentity;
        // The empty identity is taken from the item type rather than from the caller.
        result.m_emptyTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(itemType);
        result.m_strModelIdentity = strModelIdentity;
        return  result;
    }

    static public APLMakeupFaceShapeItem createWith(String strModelIdentity,
                                                    Boolean isEnabled,
                                                    String extraDescriptor,
                                                    String strTemplateIdentity,
                                                    int nTemplateIntensity){
          return  createItemWith(APLMakeupItemType.APLMakeupItemType_FaceShape,
                  strModelIdentity,
                  isEnabled,
                  extraDescriptor,
                  strTemplateIdentity,
                  nTemplateIntensity);
    }

    public APLMakeupFaceShapeItem cloneWithEmptyModelTemplate(){
        // The model and template are both cleared to null, while the enabled flag, descriptor and
        // intensity stay.
        return APLMakeupFaceShapeItem.createWith(null,
                this.m_enabled,
                this.extraTag(),
                null,
                this.getIntensity());
    }

    @Override
    public APLMakeupFaceShapeItem cloneWithEmptyTemplate() {
        // The model is kept and only the template is switched to the empty identity.
        return APLMakeupFaceShapeItem.createWith(this.modelIdentity(),
                this.m_enabled,
                this.extraTag(),
                this.m_emptyTemplateIdentity,
                this.getIntensity());
    }

    @Override
    public boolean equals(Object x){
        if (this == x) {
            return true;
        }

        // The template and model identities must both match before the parent class compares the
        // remaining state.
        if (x instanceof APLMakeupFaceShapeItem) {
            APLMakeupFaceShapeItem item = (APLMakeupFaceShapeItem) x;

            // 模板信息
            if (APLMakeupItem.whetherSameObject(this.m_templateIdentity,
                    item.m_templateIdentity)

                    && // 模型信息
                    APLMakeupItem.whetherSameObject(this.m_strModelIdentity,
                            item.m_strModelIdentity)) {

                // 基类
                return super.equals(item);
            }
        }

        return false;
    }
    public boolean isNormalModel(){
        // An empty string counts as no model.
        return (null != this.m_strModelIdentity && this.m_strModelIdentity.length() > 0);
    }

    public boolean isValidParam(){
        // super.isValidParam is not used here. For example, an enabled item with intensity 30, an
        // empty model and the empty template is invalid.
        return (this.isEnabled() && this.intensity() > 0 && (this.isNormalModel() || this.isNormalTemplate()));
    }

    public String modelIdentity(){
        return this.m_strModelIdentity;
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // Only the upper limit is applied. For example, 60 with factor 2 gives 120, which is cut
        // to 100.
        int newIntensity = Math.min(100, (int) Math.round(this.intensity() * factor));
        return APLMakeupFaceShapeItem.createWith(this.modelIdentity(), this.m_enabled, this.extraTag(), this.templateIdentity(), newIntensity);
    }
}
