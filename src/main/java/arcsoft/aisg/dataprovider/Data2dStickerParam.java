/*
 * Holds parsed 2D sticker settings in public fields. The protected constructor limits creation to
 * the package and subclasses, and the object reports the 2D sticker type.
 */
package arcsoft.aisg.dataprovider;

// 2D贴纸参数
public class Data2dStickerParam implements DPBaseParam {

    public boolean spotlight2dSticker_Enable;// 是否开启
    public String spotlight2dSticker_Template;// 模板路径
    public String spotlight2dSticker_Tag;

    protected Data2dStickerParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_2dSticker;
    }
}
