/*
 * Beard parameters: every FPaint template field plus an optional Integer colour, created through a
 * static factory that sets the type tag.
 */
package arcsoft.aisg.dataprovider;

//胡子设置参数
public class DataBeardParam extends DataFPaintParam {

    public Integer mColor;// 颜色，取值范围[0, 0xFFFFFF]，color.hexName
    // 类型
    protected DataBeardParam(DataStyleParser.DPParamType type)
    {
        super(type);
    }

    public static DataBeardParam createParamWith(DataStyleParser.DPParamType type)
    {
        return new DataBeardParam(type);
    }
}
