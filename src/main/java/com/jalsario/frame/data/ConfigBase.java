/*
 * Holds a config type, asset name and edge offsets.
 */
package com.jalsario.frame.data;

import androidx.annotation.Keep;

@Keep
public class ConfigBase {
    public int type;
    public String asset;
    public Edge edges;
}
