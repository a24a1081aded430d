/*
 * Reuses every contour field and changes only the reported type, so the parser stores it under the
 * bronzer key.
 */
package arcsoft.aisg.dataprovider;

// 修容参数，与塑形参数同结构
public class DataBronzerParam extends DataContourParam {

    protected DataBronzerParam() {
        super();
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_Bronzer;
    }
}
