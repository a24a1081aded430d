/*
 * Glasses parameters that reuse every hair-decoration field and differ only in reporting the
 * Glasses type.
 */
package arcsoft.aisg.dataprovider;

//    眼镜
public class DataGlassesParam extends DataHairDecorationParam {
    protected DataGlassesParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Glasses;
    }
}
