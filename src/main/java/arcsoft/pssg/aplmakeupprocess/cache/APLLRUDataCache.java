package arcsoft.pssg.aplmakeupprocess.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe LRU cache limited by the total data size its items report; the least recently used
 * items are dropped when a new item would go over the limit. An item larger than the limit is not
 * kept.
 */
public class APLLRUDataCache {

    private int m_maxBytes;
    private int m_curBytes;
    private final LinkedHashMap<String, APLLRUCacheObject.APLLRUCacheItem> m_items = new LinkedHashMap<>(16, 0.75f, true);

    private APLLRUDataCache() {
    }

    public static APLLRUDataCache createWith(int maxBytes) {
        APLLRUDataCache cache = new APLLRUDataCache();
        cache.m_maxBytes = maxBytes;
        return cache;
    }

    public synchronized APLLRUCacheObject.APLLRUCacheItem getCacheItem(String key) {
        return key == null ? null : m_items.get(key);
    }

    public synchronized void setCacheItem(APLLRUCacheObject.APLLRUCacheItem item, String key) {
        if (item == null || key == null) {
            return;
        }
        APLLRUCacheObject.APLLRUCacheItem old = m_items.remove(key);
        if (old != null) {
            m_curBytes -= old.getDataSize();
        }
        int size = item.getDataSize();
        if (size > m_maxBytes) {
            return;
        }
        Iterator<Map.Entry<String, APLLRUCacheObject.APLLRUCacheItem>> it = m_items.entrySet().iterator();
        while (m_curBytes + size > m_maxBytes && it.hasNext()) {
            m_curBytes -= it.next().getValue().getDataSize();
            it.remove();
        }
        m_items.put(key, item);
        m_curBytes += size;
    }

    public synchronized void clear() {
        m_items.clear();
        m_curBytes = 0;
    }
}
