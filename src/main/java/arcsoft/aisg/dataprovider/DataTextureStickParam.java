/*
 * Texture stick settings: one enable flag and a list of template and intensity pairs, so several
 * templates share one type key. The list is null until it is assigned.
 */
package arcsoft.aisg.dataprovider;

import java.util.ArrayList;

// 贴图参数：胡子、发型、眼镜
public class DataTextureStickParam implements DPBaseParam {

    public static class TemplateInfo {
        public int tstick_Intensity;// 强度，取值范围[0, 100]
        public String tstick_Template;// 模板路径
    }

    public boolean tstick_Enable;// 是否开启
    public ArrayList<TemplateInfo> templateInfos;

    protected DataTextureStickParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_TextureStick;
    }
}
