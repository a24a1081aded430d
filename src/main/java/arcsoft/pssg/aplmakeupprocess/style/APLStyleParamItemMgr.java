/*
 * Process-wide singleton that turns style data into MakeupItemDictionary objects and caches up to
 * 20 of them by style identity, evicting the least recently used. parseStyle(identity) first
 * checks the cache. On a miss it loads bytes through resContentProvider, parses them with
 * APLStyleParam2MakeupItems, runs the configured split callback, and then caches the result.
 * mergeMBA overlays a lip-style JSON onto a full-style JSON before parsing, and parseStyle(byte[])
 * parses raw data without caching. The cache has no locking, and both parseStyle overloads assert
 * that they run on the main thread.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class APLStyleParamItemMgr {
    /**
     * Lookups match identities by their equals and hashCode. Entries are added only by parseStyle
     * when usingCache is true, and removed only by eviction in assignStyleOrder.
     */
    private HashMap<APLMakeupAppProvide.APLStyleIdentity, MakeupItemDictionary> m_dictStyleParamItems;
    /**
     * Recency order, oldest at index 0 and newest at the end. Every identity cached in
     * m_dictStyleParamItems appears here exactly once.
     */
    private ArrayList<APLMakeupAppProvide.APLStyleIdentity> m_styleUseFrequency;

    /**
     * volatile so the double-checked locking in sharedInstance publishes a fully initialized
     * instance.
     */
    private static volatile APLStyleParamItemMgr s_instance;

    private APLStyleParamItemMgr()
    {

    }

    /**
     * 最高更新频率优先，最低的优先删除
     */
    private void assignStyleOrder(APLMakeupAppProvide.APLStyleIdentity styleIdentity)
    {
        // A known identity is moved to the end, which leaves the size unchanged. A new identity is
        // appended, and then the oldest entries are dropped from both the list and the cache until
        // at most 20 remain. Example: adding a 21st identity evicts the identity at index 0.
        if (m_styleUseFrequency.contains(styleIdentity))
        {
            m_styleUseFrequency.remove(styleIdentity);
            m_styleUseFrequency.add(styleIdentity);
        }
        else
        {
            m_styleUseFrequency.add(styleIdentity);

            while (m_styleUseFrequency.size() > 20)
            {
                APLMakeupAppProvide.APLStyleIdentity styleRemoved = m_styleUseFrequency.remove(0);
                if (styleRemoved != null)
                {
                    m_dictStyleParamItems.remove(styleRemoved);
                }
            }
        }
    }

    private void init()
    {
        m_dictStyleParamItems = new HashMap<>();
        m_styleUseFrequency = new ArrayList<>();
    }

    public static APLStyleParamItemMgr sharedInstance()
    {
        if (s_instance == null)
        {
            synchronized (APLStyleParamItemMgr.class)
            {
                if (s_instance == null)
                {
                    // init runs before the instance is assigned to s_instance, so no caller can
                    // get an instance whose maps are still null.
                    APLStyleParamItemMgr instance = new APLStyleParamItemMgr();
                    instance.init();
                    s_instance = instance;
                }
            }
        }
        return s_instance;
    }

    private void splitMakeupItemForStyle(APLMakeupAppProvide.APLStyleIdentity objStyleIdentity, MakeupItemDictionary dictStyleItems)
    {
        // 兼容新旧格式
        APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter objSpconverter = APLMakeupConfig.sharedInstance().styleParamCompatibleConverter;
        if (objSpconverter != null)
        {
            APLMakeupStyleParamConverterDefault.separationForStyle2MakeupItems(objSpconverter.getSplitMakeupItemCallback(), objStyleIdentity, dictStyleItems);
        }
    }

    public APLMakeupItem getMakeupItemOfOriginalStyleBy(APLMakeupItemType itemType)
    {
        // Hair is excluded by a debug assertion. This method serves only the other item types.
        DebugAssert.debug_NSParameterAssert(itemType != APLMakeupItemType.APLMakeupItemType_Hair);

        // Going through the cache with usingCache true keeps the original style cached and marks
        // it most recently used.
        MakeupItemDictionary styleOriginalItems = parseStyle(APLMakeupConfig.sharedInstance().originalStyleIdentity, true);
        if (styleOriginalItems != null)
        {
            // Null when the style has no item of this type.
            return (APLMakeupItem) styleOriginalItems.get(itemType);
        }

        return null;
    }

    /**
     * 合并Full Style 和 Lipstyle
     */
    public MakeupItemDictionary mergeMBA(byte[] styleContent, byte[] lipStyleContent)
    {
        // Stays null when anything throws, for example malformed JSON, or a "Lipstick" value that
        // is not a JSONObject, which makes the cast fail. The exception is printed and null is
        // returned.
        MakeupItemDictionary dictStyle = null;

        try {
            String strStyle;
            if (styleContent != null)
                strStyle = new String(styleContent, "UTF-8");
            else
                strStyle = "";

            // A null or empty full style starts from an empty object, so a lip style alone can
            // still be parsed.
            JSONObject jsonObjStyle = new JSONObject();
            if (strStyle.length() > 0)
                jsonObjStyle = new JSONObject(strStyle);

            if (lipStyleContent != null) {
                String strLipStyle = new String(lipStyleContent, "UTF-8");
                if (strLipStyle.length() > 0)
                {
                    JSONObject jsonObjLipStyle = new JSONObject(strLipStyle);

                    // 如果lipstyle中的lipstick严格存在，且enable = true，则删除full中的lipsstick系列
                    // 否则，使用新的叠加
                    JSONObject jsonObjLs = (JSONObject) jsonObjLipStyle.opt("Lipstick");
                    // Only a lip-style Lipstick whose Enable is true clears the full style's four
                    // lip keys. Without it, the full style's lip entries stay and are overwritten
                    // only where the lip style has the same key.
                    if (jsonObjLs != null && jsonObjLs.optBoolean("Enable", false)) {
                        jsonObjStyle.remove("Lipstick");
                        jsonObjStyle.remove("Gloss");
                        jsonObjStyle.remove("LipMatte");
                        jsonObjStyle.remove("LipGlitter");
                    }

                    // Each top-level lip-style key replaces the full style's value for that key as
                    // a whole. Nested fields are not merged.
                    Iterator it = jsonObjLipStyle.keys();
                    while (it != null && it.hasNext()) {
                        String key = (String)it.next();
                        Object valueObj = jsonObjLipStyle.get(key);

                        // 更新
                        jsonObjStyle.put(key, valueObj);
                    }
                }
            }
            byte[] data = null;

            String jsonString = jsonObjStyle.toString();
            if (jsonString != null)
                data = jsonString.getBytes();
            else
                data = styleContent;

            // Format 3 is the same format parseStyle(byte[]) uses for raw JSON style data.
            dictStyle = APLStyleParam2MakeupItems.parseStyleWith(data,
                    new APLMakeupAppProvide.APLStyleParamDataFormat(3));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return dictStyle;
    }

    /**
     * 尝试从cache中获取，如果没有找到，尝试从资源中读取
     */
    public MakeupItemDictionary parseStyle(APLMakeupAppProvide.APLStyleIdentity styleIdentity, boolean usingCache)
    {
        // Main thread only, because the cache and the recency list are plain unsynchronized
        // collections.
        DebugAssert.debug_MainThreadCall_Assert();

        MakeupItemDictionary dictItems = m_dictStyleParamItems.get(styleIdentity);
        if (dictItems == null)
        {
            //load style data && parse all items
            APLMakeupAppProvide.APLStyleParamDataFormat outputFormat = new APLMakeupAppProvide.APLStyleParamDataFormat(0);
            byte[] data = APLMakeupConfig.sharedInstance().resContentProvider.loadStyleParamData(styleIdentity, outputFormat);
            if (data != null) {
                dictItems = APLStyleParam2MakeupItems.parseStyleWith(data, outputFormat);
                // The split runs only on a fresh load, before caching. A cached dictionary
                // therefore already holds the split items, and a cache hit never splits them
                // again.
                splitMakeupItemForStyle(styleIdentity, dictItems);
                if (dictItems != null && usingCache)
                {
                    m_dictStyleParamItems.put(styleIdentity, dictItems);
                }
            }
        }

        // A cache hit with usingCache false is returned without changing the order. A miss with
        // usingCache false is parsed but never stored.
        if (dictItems != null && usingCache)
        {
            assignStyleOrder(styleIdentity);
        }

        return dictItems;
    }

    public MakeupItemDictionary parseStyle(byte[] data)
    {
        DebugAssert.debug_MainThreadCall_Assert();

        MakeupItemDictionary dictItems = null;
        // Null or empty data gives null. The split callback receives a null style identity because
        // this data has none.
        if (data != null && data.length > 0)
        {
            dictItems = APLStyleParam2MakeupItems.parseStyleWith(data,
                    new APLMakeupAppProvide.APLStyleParamDataFormat(3));
            splitMakeupItemForStyle(null, dictItems);
        }

        return dictItems;
    }
}
