/*
 * Decodes a style description given as UTF-8 bytes, either plain text or JSON, into a map from
 * DPParamType to a parameter object, then hands out typed views of that map. parseStyleData passes
 * the actual parsing to TxtParseTool or JsonParseTool and keeps whatever map they return; each
 * getter looks up one fixed key and casts the value to its concrete class. Getters return null
 * before any successful parse, after a parse that threw, or when the key is absent, so callers
 * must call parseStyleData first and check both its result and each getter's result. Two static
 * helpers format strings in an English locale and render a colour as hex digits.
 */
package arcsoft.aisg.dataprovider;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class DataStyleParser {

    public static final String NONE_TEMPLATE_NAME = "none.ini";

    // 资源类型
    public enum DPParamType {
        DPParamType_FlawlessFace, // 美妆参数
        DPParamType_FPaint, // FPaint美容基类
        DPParamType_Hair,
        DPParamType_FaceShape, // 捏脸参数
        DPParamType_Contour, // 塑形参数
        DPParamType_EyecolorConcealer, // 遮瑕美妆参数
        DPParamType_2dSticker, // 2D贴纸
        DPParamType_TextureStick, // 胡子、发型、眼镜
        DPParamType_Earring, // 耳饰
        DPParamType_HairDecoration, // 发饰
        DPParamType_Bronzer, // 修容
        DPParamType_ImgFreckle, // 雀斑
        DPParamType_Freckle,
        DPParamType_Dimple, // 酒窝
        DPParamType_Beautyspot, // 痣
        DPParamType_IMGBeautyspot,// 美痣
        DPParamType_Beard, // 胡子
        DPParamType_Glasses, // 眼镜
    }

    // byte数据格式
    public enum DPByteDataFormat {
        DPByteDataFormat_TxtData, // txt文件内容
        DPByteDataFormat_JsonData, // json字符串内容
    }

    /**
     * Locale.ENGLISH keeps digits and decimal separators fixed whatever the device locale; for
     * example "%.1f" of 1.5 gives "1.5" rather than "1,5" under a German locale.
     */
    public static String ENStrFormat(String src, Object... args)
    {
        return String.format(Locale.ENGLISH, src, args);
    }
    /**
     * Pads to at least six lowercase hex digits: 0xFF8800 gives "ff8800" and 255 gives "0000ff";
     * values above 0xFFFFFF yield more digits, and a negative one yields eight, e.g. -1 gives
     * "ffffffff".
     */
    public static String convertIntColorToHexString(Integer color)
    {
        if (color == null) {
            return null;
        }
        return ENStrFormat("%06x", color);
    }

    // 数据参数集合
    private HashMap<DPParamType, DPBaseParam> m_resultParams = null;

    // 清理
    private void recycleSelf() {
        if (m_resultParams != null) {
            m_resultParams.clear();
            m_resultParams = null;
        }
    }
    /**
     * Runs only if the garbage collector finalizes this object; any Throwable is printed rather
     * than propagated.
     */
    @Override
    protected void finalize() {
        try {
            recycleSelf();
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 数据解析
    public boolean parseStyleData(byte[] byteData, DPByteDataFormat byteDataFormat) {
        // Both branches follow the same steps: decode as UTF-8, reject an empty string, delegate,
        // and report success as a non-null map; any exception clears the map and yields false.
        if (byteDataFormat == DPByteDataFormat.DPByteDataFormat_TxtData) {
            // A null byteData makes new String throw, which the catch turns into false with the
            // map cleared.
            try {
                String txtStyleParam = new String(byteData, "UTF-8");
                if (txtStyleParam.length() > 0) {
                    m_resultParams = TxtParseTool.parseTxtStyleContent(txtStyleParam);
                } else {
                    // Returns false without touching m_resultParams, so a result from an earlier
                    // successful parse stays readable through the getters.
                    return false;
                }
                // Success depends only on the parser returning a map, so an empty map still
                // returns true, and getParamCount then returns 0.
                return (m_resultParams != null);
            } catch (Exception e) {
                e.printStackTrace();
                m_resultParams = null;
                return false;
            }
        } else if (byteDataFormat == DPByteDataFormat.DPByteDataFormat_JsonData) {
            try {
                String jsonStyleParamStr = new String(byteData, "UTF-8");
                if (jsonStyleParamStr.length() > 0) {
                    // Malformed JSON makes this constructor throw a JSONException, which the catch
                    // below handles.
                    JSONObject jsonParam = new JSONObject(jsonStyleParamStr);
                    m_resultParams = JsonParseTool.parseJsonStyleContent(jsonParam);
                } else {
                    return false;
                }
                return (m_resultParams != null);
            } catch (Exception e) {
                e.printStackTrace();
                m_resultParams = null;
                return false;
            }
        }
        // A null or unrecognised format leaves m_resultParams as it was and reports failure.
        return false;
    }

    public int getParamCount() {
        if (m_resultParams != null) {
            return m_resultParams.size();
        }
        return 0;
    }
    /**
     * Returns the live map, not a copy, so a caller's changes show through every getter; the
     * result may be null.
     */
    public HashMap<DPParamType, DPBaseParam> getParameters() {
        return m_resultParams;
    }
    /**
     * Each getter here does one lookup and one cast; a value of a different class stored under the
     * key throws ClassCastException.
     */
    public DataFlawlessFaceParam getFlawlessFaceParam(){
        if (m_resultParams!=null) {
            return (DataFlawlessFaceParam) m_resultParams.get(DPParamType.DPParamType_FlawlessFace);
        }
        return null;
    }
    public DataFPaintParam getFPaintParam(){
        if (m_resultParams!=null) {
            return (DataFPaintParam) m_resultParams.get(DPParamType.DPParamType_FPaint);
        }
        return null;
    }
    public DataHairParam getHairParam(){
        if (m_resultParams!=null) {
            return (DataHairParam) m_resultParams.get(DPParamType.DPParamType_Hair);
        }
        return null;
    }
    public DataFaceShapeParam getFaceShapeParam(){
        if (m_resultParams!=null) {
            return (DataFaceShapeParam) m_resultParams.get(DPParamType.DPParamType_FaceShape);
        }
        return null;
    }
    /**
     * Takes the key from the caller but still casts to DataFaceShapeParam, so it works only for
     * keys whose stored value is of that class, and any other class throws ClassCastException.
     */
    public DataFaceShapeParam get3dMakeupParam(DPParamType type){
        if (m_resultParams!=null) {
            return (DataFaceShapeParam) m_resultParams.get(type);
        }
        return null;
    }
    public DataContourParam getContourParam(){
        if (m_resultParams!=null) {
            return (DataContourParam) m_resultParams.get(DPParamType.DPParamType_Contour);
        }
        return null;
    }
    public DataEyecolorConcealerParam getEyecolorConcealerParam(){
        if (m_resultParams!=null) {
            return (DataEyecolorConcealerParam) m_resultParams.get(DPParamType.DPParamType_EyecolorConcealer);
        }
        return null;
    }
    public Data2dStickerParam get2dStickerParam(){
        if (m_resultParams!=null) {
            return (Data2dStickerParam) m_resultParams.get(DPParamType.DPParamType_2dSticker);
        }
        return null;
    }
    public DataTextureStickParam getTextureStickParam(){
        if (m_resultParams!=null) {
            return (DataTextureStickParam) m_resultParams.get(DPParamType.DPParamType_TextureStick);
        }
        return null;
    }
    public DataEarringParam getEarringParam(){
        if (m_resultParams!=null) {
            return (DataEarringParam) m_resultParams.get(DPParamType.DPParamType_Earring);
        }
        return null;
    }
    public DataHairDecorationParam getHairDecorationParam(){
        if (m_resultParams!=null) {
            return (DataHairDecorationParam) m_resultParams.get(DPParamType.DPParamType_HairDecoration);
        }
        return null;
    }
    public DataBronzerParam getBronzerParam(){
        if (m_resultParams!=null) {
            return (DataBronzerParam) m_resultParams.get(DPParamType.DPParamType_Bronzer);
        }
        return null;
    }
    /**
     * Both image-based entries, ImgFreckle here and IMGBeautyspot next, are read as
     * DataFPaintParam, the class whose type tag is set per instance.
     */
    public DataFPaintParam getImgFreckleParam(){
        if (m_resultParams!=null) {
            return (DataFPaintParam) m_resultParams.get(DPParamType.DPParamType_ImgFreckle);
        }
        return null;
    }
    public DataFPaintParam getImgBeautySpotParam(){
        if (m_resultParams!=null) {
            return (DataFPaintParam) m_resultParams.get(DPParamType.DPParamType_IMGBeautyspot);
        }
        return null;
    }
    /**
     * Casts to DataBeardParam, a DataFPaintParam subclass, so a plain DataFPaintParam stored under
     * the Beard key would throw ClassCastException.
     */
    public DataBeardParam getBeardParam(){
        if (m_resultParams!=null) {
            return (DataBeardParam) m_resultParams.get(DPParamType.DPParamType_Beard);
        }
        return null;
    }
    public DataGlassesParam getGlassesParam(){
        if (m_resultParams!=null) {
            return (DataGlassesParam) m_resultParams.get(DPParamType.DPParamType_Glasses);
        }
        return null;
    }

}
