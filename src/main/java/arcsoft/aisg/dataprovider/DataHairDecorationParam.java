/*
 * Hair decoration settings in public fields, filled in after construction. The object reports the
 * hair decoration type as its key.
 */
package arcsoft.aisg.dataprovider;

// 发饰参数
public class DataHairDecorationParam implements DPBaseParam {

    public boolean hEnable;// 是否开启
    public int hIntensity;// 强度，取值范围[0, 100]
    public String hTemplate;// 模板路径

    protected DataHairDecorationParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_HairDecoration;
    }
}
