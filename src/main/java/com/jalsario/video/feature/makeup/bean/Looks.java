/*
 * An empty type kept by @Keep so code shrinking does not remove it.
 */
package com.jalsario.video.feature.makeup.bean;

import androidx.annotation.Keep;

@Keep
public class Looks {
}
