/*
 * A ConfigBase that also carries a second ConfigBase as mask.
 */
package com.jalsario.frame.data;

import androidx.annotation.Keep;

@Keep
public class FrameConfig extends ConfigBase {
    public ConfigBase mask;
}
