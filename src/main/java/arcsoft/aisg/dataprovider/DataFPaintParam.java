/*
 * Generic template-based beauty parameter whose type tag is passed in at creation, so one class
 * can sit under several keys; DataStyleParser casts both the ImgFreckle and IMGBeautyspot entries
 * to it.
 */
package arcsoft.aisg.dataprovider;

// FPaint美容参数
public class DataFPaintParam implements DPBaseParam {

    public boolean fPaint_Enable;// 模板是否开启，开启后模板生效
    public String fPaint_Template;// 模板路径
    public String fp2Tag;
    public Integer fPaint_Intensity;// 强度，取值范围[0, 100]

    /**
     * Set once in the constructor and returned unchanged by getObjParamType.
     */
    private DataStyleParser.DPParamType type;

    // 类型
    protected DataFPaintParam(DataStyleParser.DPParamType type)
    {
        super();
        this.type = type;
    }

    public static DataFPaintParam createParamWith(DataStyleParser.DPParamType type)
    {
        return new DataFPaintParam(type);
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType(){
        return type;
    }
}
