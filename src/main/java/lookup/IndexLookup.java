/*
 * Reverse lookup from a member value to the index of the group that holds it, using a fixed table
 * built once when the class loads.
 */
package lookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 将数值映射到其所属分组的键，未找到时返回 0
 * */
public class IndexLookup {

    /**
     * Incremented while the table is built, so the groups get keys 0 to 10 in listing order; 11 is
     * in the fourth group, so findKey(11) returns 3.
     */
    private static int nextKey = 0;

    private static final Map<Integer, Integer[]> groups = new HashMap<Integer, Integer[]>() {{
        put(nextKey++, new Integer[]{10});
        put(nextKey++, new Integer[]{13});
        put(nextKey++, new Integer[]{12});
        put(nextKey++, new Integer[]{4, 11});
        put(nextKey++, new Integer[]{5});
        put(nextKey++, new Integer[]{9});
        put(nextKey++, new Integer[]{2, 6});
        put(nextKey++, new Integer[]{1});
        put(nextKey++, new Integer[]{7});
        put(nextKey++, new Integer[]{8});
        put(nextKey++, new Integer[]{3});
    }};

    public static int findKey(int value) {

        // The Integer is unboxed for the comparison, so values compare by number. No value appears
        // in two groups, so the map's iteration order cannot change the result.
        for (Map.Entry<Integer, Integer[]> entry : groups.entrySet())
            for (Integer integer : entry.getValue())
                if (integer == value) return entry.getKey();

        return 0;
    }

}
