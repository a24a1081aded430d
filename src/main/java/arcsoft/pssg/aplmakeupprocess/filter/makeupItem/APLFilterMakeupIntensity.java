/*
 * Holds a filter item that adds a filter type and an intensity to the inherited edit item type.
 * Nothing changes after construction, so each edit goes through a copy method that builds a new
 * item and leaves the old one as it was.
 */
package arcsoft.pssg.aplmakeupprocess.filter.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;

/**
 * A filter item with a filter type and an intensity (0-100).
 */
public class APLFilterMakeupIntensity extends APLFilterMakeupItem {
    private final APLFilterPublic.APLFilterType m_filterType;
    private final int m_intensity;

    private APLFilterMakeupIntensity(APLFilterPublic.APLFilterEditItemType editItemType,
                                     APLFilterPublic.APLFilterType filterType, int intensity) {
        super(editItemType);
        m_filterType = filterType;
        m_intensity = intensity;
    }

    /**
     * This is the only way to create an item from outside, since the constructor is private. The
     * intensity is stored as given, with no clamping to a range.
     */
    public static APLFilterMakeupIntensity createIntensityItem(APLFilterPublic.APLFilterEditItemType editItemType,
                                                               APLFilterPublic.APLFilterType filterType, int intensity) {
        return new APLFilterMakeupIntensity(editItemType, filterType, intensity);
    }

    /**
     * Builds a new item with the same edit item type and intensity; this one is left unchanged.
     */
    public APLFilterMakeupIntensity itemWithFilterType(APLFilterPublic.APLFilterType filterType) {
        return new APLFilterMakeupIntensity(getEditItemType(), filterType, m_intensity);
    }

    /**
     * Works like itemWithFilterType but replaces only the intensity. For example, an item at 40
     * gives a new one at 75, while the old one keeps 40.
     */
    public APLFilterMakeupIntensity itemWithIntensity(int intensity) {
        return new APLFilterMakeupIntensity(getEditItemType(), m_filterType, intensity);
    }

    public APLFilterPublic.APLFilterType getFilterType() {
        return m_filterType;
    }

    public int getIntensity() {
        return m_intensity;
    }
}
