/*
 * Plain mutable tab record; @Keep stops code shrinking from removing or renaming its fields.
 */
package com.jalsario.video.widget.recyclerView;

import androidx.annotation.Keep;

@Keep
public class BaseTabData {
    public String key;
    public String name;
    public boolean pro;
    public int    pos;
}
