/*
 * Holds a single compile-time boolean flag, USE_HAIR, set to false.
 */
package arcsoft.aisg.dataprovider;

/**
 * 美妆常量定义
 */
public class APLConstant {
    public static final boolean USE_HAIR = false;
}
