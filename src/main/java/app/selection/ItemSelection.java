package app.selection;

import com.jalsario.video.feature.common.bean.ItemData;

import tab.Category;

/**
 * Where an item was found among a panel's data: the item, its category and the type it belongs to.
 */
public class ItemSelection {
    public ItemData item;
    public int categoryCode;
    public int typeCode;
    public Category category;
}
