/*
 * Face-shape settings whose reported type is whatever the constructor was given, so one class
 * serves several parser keys. Intensity is an Integer and may be null, unlike the int fields in
 * the other parameter classes.
 */
package arcsoft.aisg.dataprovider;

// 捏脸参数；雀斑、酒窝、痣共用此结构，类型在构造时给定
public class DataFaceShapeParam implements DPBaseParam {

    public boolean faceShape_Enable;// 模板是否开启
    public String faceShape_Template;// 模板路径
    public Integer faceShape_Intensity;// 强度，取值范围[0, 100]
    public String fsModelIdentity;// 模型
    public String faceShapeTag;

    private final DataStyleParser.DPParamType type;

    protected DataFaceShapeParam(DataStyleParser.DPParamType type) {
        super();
        this.type = type;
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return type;
    }
}
