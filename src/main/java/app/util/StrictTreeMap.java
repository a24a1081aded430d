/*
 * TreeMap whose put() refuses keys already present, throwing instead of replacing.
 */
package app.util;

import java.util.TreeMap;

public class StrictTreeMap<K, V> extends TreeMap<K, V> {
    private String messageFormat;

    public StrictTreeMap(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    @Override
    public V put(K key, V value) {
        // The key fills messageFormat, so "dup %s" with key 7 reads "dup 7"; the map is unchanged.
        if (containsKey(key))
            throw new RuntimeException(String.format(messageFormat, key));
        return super.put(key, value);
    }
}
