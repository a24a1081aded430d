/*
 * Contract for a named set of integer adjustment values addressed by string key, read and written
 * one at a time or as a whole map.
 */
package adjust;

import java.util.Map;

public abstract class AdjustValues {

    public abstract String getName();

    public abstract int getValue(String key);

    public abstract Map<String, Integer> getValues();

    public abstract void setName(String name);

    public abstract void setValue(String key, int value);

    public abstract void setValues(Map<String, Integer> valueMap);
}
