/*
 * Bounded LRU map from string keys to objects: a HashMap holds the values, and an ArrayList orders
 * keys from least to most recently used. Reads, writes and removals lock the instance.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import java.util.ArrayList;
import java.util.HashMap;

public class APLLRUCounterCache {
    private int m_maxSize;
    private ArrayList<String> m_cacheKeys;
    private HashMap<String, Object> m_cacheObjects;

    private APLLRUCounterCache() {}

    public static APLLRUCounterCache createWith(int maxSize) {
        APLLRUCounterCache instance = new APLLRUCounterCache();
        instance.m_maxSize = maxSize;
        instance.m_cacheKeys = new ArrayList<String>();
        instance.m_cacheObjects = new HashMap<String, Object>();
        return instance;
    }

    public int getCurCacheSize() {
        int curCacheSize = 0;
        synchronized (this) {
            curCacheSize = m_cacheObjects.size();
        }
        return curCacheSize;
    }

    /**
     * A hit moves the key to the list end, making it the most recent; a miss leaves the order
     * unchanged.
     */
    public Object getCacheObject(String key) {
        Object data = null;
        synchronized (this) {
            data = m_cacheObjects.get(key);
            if (data != null) {
                m_cacheKeys.remove(key);
                m_cacheKeys.add(key);
            }
        }
        return data;
    }

    /**
     * Returns null for null arguments, otherwise the evicted entries. With max 2 holding a and b,
     * adding c returns {a: its value}. With max 0, the new entry itself is evicted.
     */
    public HashMap<String, Object> setCacheObject(Object data, String key) {
        if (data == null || key == null) {
            return null;
        }
        HashMap<String, Object> leavedCacheObjects = new HashMap<String, Object>();
        synchronized (this) {
            m_cacheKeys.remove(key);
            m_cacheKeys.add(key);
            m_cacheObjects.put(key, data);
            while (m_cacheKeys.size() > m_maxSize) {
                String leaveKey = m_cacheKeys.get(0);
                m_cacheKeys.remove(0);
                leavedCacheObjects.put(leaveKey, m_cacheObjects.get(leaveKey));
                m_cacheObjects.remove(leaveKey);
            }
        }
        return leavedCacheObjects;
    }

    public Object removeCacheObject(String key) {
        synchronized (this) {
            m_cacheKeys.remove(key);
            Object data = m_cacheObjects.get(key);
            m_cacheObjects.remove(key);
            return data;
        }
    }
}
