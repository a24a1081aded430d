/*
 * Plain data holder for a category code and name and the items listed under it.
 */
package com.jalsario.video.feature.common.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CategoryData {
    public String categoryCode;
    public String categoryName;
    public List<ItemData> items;
}
