package app.registry;

import android.text.TextUtils;

/**
 * 注册表项的键 格式XX-reg-XX
 * 解析后 变成数组
 */
public class RegKeys {

    /**
     * 生成键
     *
     * @param name    键的名称
     * @param feature 键所属功能
     */
    public static String combine(String name, String feature) {
        // The key is name, then "-reg-", then feature. parse only splits it back if neither part
        // contains "-reg-" itself.
        return name + "-reg-" + feature;
    }

    /**
     * 解析键为数组
     */
    public static String[] parse(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String[] parts = key.split("-reg-");
        // Anything other than exactly two parts, including a part that contains "-reg-", gives
        // null.
        if (parts.length != 2) {
            return null;
        } else {
            return parts;
        }
    }

}
