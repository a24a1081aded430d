/*
 * Four integer offsets on the left, right, top and bottom.
 */
package com.jalsario.frame.data;

import androidx.annotation.Keep;

@Keep
public class Edge {
    public int left;
    public int right;
    public int top;
    public int bottom;
}
