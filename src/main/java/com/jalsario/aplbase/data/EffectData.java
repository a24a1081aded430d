package com.jalsario.aplbase.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class EffectData {
    public String key;
    /**
     * The id string
     */
    public String id;

    /**
     * The resource file name
     */
    public String name;
    /**
     * The res stored path
     */
    public String path;
    /**
     * 0: resource in asset, otherwise: resource in file
     */
    public int sourceType;

    /**
     * For sourceType 0, an empty path yields "" and a slash is added only when missing. "fx" with
     * "a" and "fx/" with "a" both give "fx/a". Other sources return path unchanged and ignore
     * name.
     */
    public String getPath() {
        if (sourceType == 0) {
            if (TextUtils.isEmpty(path)) return "";
            if (!path.endsWith("/")) {
                return path + "/" + name;
            } else {
                return path + name;
            }
        } else {
            return path;
        }
    }
}
