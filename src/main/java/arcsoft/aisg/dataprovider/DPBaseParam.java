package arcsoft.aisg.dataprovider;

/**
 * A parameter group parsed from style data; the parser keys it by its type.
 */
public interface DPBaseParam {
    DataStyleParser.DPParamType getObjParamType();
}
