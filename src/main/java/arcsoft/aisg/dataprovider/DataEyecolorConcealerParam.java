/*
 * Groups concealer settings: one enable flag, a highlight tag, a shadow tag, and ten item fields.
 * There is one shadow item and one highlight item for each of forehead, nose, cheek, eye and chin.
 * Each item has its own template, color and intensity, so the regions are set separately. The
 * items stay null until they are assigned.
 */
package arcsoft.aisg.dataprovider;

// 遮瑕美妆参数：高光与阴影，每个区域一项
public class DataEyecolorConcealerParam implements DPBaseParam {

    /**
     * Static nested, so items can be built without a concealer instance.
     */
    public static class EyecolorConcealerItemParam {
        public String m_template;// 模板路径
        public int m_color;// 颜色，取值范围[0, 0xFFFFFF]
        public int m_intensity;// 强度，取值范围[0, 100]
    }

    public boolean ACP_Enable;// 模板是否开启
    public String ACP_LightTag;// 高光模板
    public String ACP_ShadowTag;// 阴影模板
    public EyecolorConcealerItemParam shadowForeheadParam;
    public EyecolorConcealerItemParam shadowNoseParam;
    public EyecolorConcealerItemParam shadowCheekParam;
    public EyecolorConcealerItemParam shadowEyeParam;
    public EyecolorConcealerItemParam shadowChinParam;
    public EyecolorConcealerItemParam lightForeheadParam;
    public EyecolorConcealerItemParam lightNoseParam;
    public EyecolorConcealerItemParam lightCheekParam;
    public EyecolorConcealerItemParam lightEyeParam;
    public EyecolorConcealerItemParam lightChinParam;

    protected DataEyecolorConcealerParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_EyecolorConcealer;
    }
}
