/*
 * Hair settings: a type choosing between none, dyed real hair and a wig, plus the templates for
 * each, and color and strength values. The two Integer fields may be null, unlike the int ones.
 */
package arcsoft.aisg.dataprovider;

// 头发参数
public class DataHairParam implements DPBaseParam {

    public boolean hair_Enable;// 是否开启
    public int hair_Type;// 0 无, 1 真发染色, 2 假发
    public String hair_Template;// 假发模板
    public String hair_Color_Template;// 发色模板
    public int hair_ColorType;// 发色类型 0..4
    public Integer hair_Intensity;// 强度，取值范围[0, 100]
    public Integer hair_LightIntensity;// 亮度强度
    public String hairTag;

    protected DataHairParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Hair;
    }
}
