/*
 * Holds contour settings: an enable flag, light and shadow tags, and one template, colour and
 * intensity item for each of five face areas, under both shadow and light. getObjParamType always
 * reports the Contour type, the key that DataStyleParser.getContourParam looks up before casting
 * to this class.
 */
package arcsoft.aisg.dataprovider;

public class DataContourParam implements DPBaseParam {

    public static class ContourItemParam {
        public String m_template;// 模板路径
        public int m_color;// 颜色，取值范围[0, 0xFFFFFF]，color.hexName
        public int m_intensity;// 强度，取值范围[0, 100]
    }

    public boolean ACP_Enable;// 模板是否开启，开启后模板生效
    public String ACP_LightTag;// 高光模板
    public String ACP_ShadowTag;// 阴影模板
    /**
     * No item has an initializer, so each stays null until assigned, and readers must check for
     * null before touching its fields.
     */
    public ContourItemParam shadowForeheadParam;
    public ContourItemParam shadowNoseParam;
    public ContourItemParam shadowCheekParam;
    public ContourItemParam shadowEyeParam;
    public ContourItemParam shadowChinParam;
    public ContourItemParam lightForeheadParam;
    public ContourItemParam lightNoseParam;
    public ContourItemParam lightCheekParam;
    public ContourItemParam lightEyeParam;
    public ContourItemParam lightChinParam;

    protected DataContourParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType(){
        return DataStyleParser.DPParamType.DPParamType_Contour;
    }
}
