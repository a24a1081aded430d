/*
 * Public fields for earring settings, filled in after construction. The object reports the earring
 * type, which is its key in the parser's result map.
 */
package arcsoft.aisg.dataprovider;

// 耳饰参数
public class DataEarringParam implements DPBaseParam {

    public boolean eEnable;// 是否开启
    public int eIntensity;// 强度，取值范围[0, 100]
    public String eTemplate;// 模板路径
    public int eStandardSize;// 标准尺寸

    protected DataEarringParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Earring;
    }
}
