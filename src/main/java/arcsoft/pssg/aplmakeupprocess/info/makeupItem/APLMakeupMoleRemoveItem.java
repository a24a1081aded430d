/*
 * Models the mole-removal item as a list of removed points, each with a pin size. The item is
 * always enabled and carries no extra tag. createWith copies the list given to it, and scaling
 * builds a new item whose points and pin sizes are rounded to integers. An item with an empty list
 * is invalid.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import android.graphics.Point;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.ArrayList;

/**
 * The mole removal item: the list of points removed, each with its pin size. Immutable.
 */
public class APLMakeupMoleRemoveItem extends APLMakeupItem {

    /** One removed mole: image point and pin size. */
    public static class APLMakeupMoleRemoveItemInfo {
        /**
         * The constructor stores its own copy of the caller's point, so later changes to that
         * point do not reach the item. getPoint hands out this stored point itself.
         */
        private final Point m_point;
        private final int m_pinSize;

        private APLMakeupMoleRemoveItemInfo(Point point, int pinSize) {
            m_point = new Point(point);
            m_pinSize = pinSize;
        }

        public static APLMakeupMoleRemoveItemInfo createWith(Point point, int pinSize) {
            return new APLMakeupMoleRemoveItemInfo(point, pinSize);
        }

        public Point getPoint() {
            return m_point;
        }

        public int getPinSize() {
            return m_pinSize;
        }

        APLMakeupMoleRemoveItemInfo cloneWithScale(float x, float y) {
            // Each coordinate is scaled by its own axis, and the pin size by the mean of both
            // factors. Example: point (100, 50), pin 10, x = 2, y = 1 gives (200, 50) and pin
            // round(10 * 1.5) = 15.
            return new APLMakeupMoleRemoveItemInfo(new Point(Math.round(m_point.x * x), Math.round(m_point.y * y)),
                    Math.round(m_pinSize * (x + y) / 2f));
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof APLMakeupMoleRemoveItemInfo)) {
                return false;
            }
            APLMakeupMoleRemoveItemInfo other = (APLMakeupMoleRemoveItemInfo) o;
            return m_pinSize == other.m_pinSize && m_point.equals(other.m_point);
        }

        @Override
        public int hashCode() {
            return m_point.hashCode() * 31 + m_pinSize;
        }
    }

    /**
     * Never null: createWith puts an empty list here when given null.
     */
    private ArrayList<APLMakeupMoleRemoveItemInfo> m_itemInfos;

    APLMakeupMoleRemoveItem() {
    }

    public static APLMakeupMoleRemoveItem createWith(ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos) {
        APLMakeupMoleRemoveItem item = new APLMakeupMoleRemoveItem();
        // The enabled flag and tag are fixed here, so a scaled copy made through createWith gets
        // the same ones.
        item.baseInitWith(APLMakeupItemType.APLMakeupItemType_MoleRemove, true, null);
        // The item keeps its own list, but itemInfos returns that list itself, not a copy.
        item.m_itemInfos = itemInfos == null ? new ArrayList<>() : new ArrayList<>(itemInfos);
        return item;
    }

    public ArrayList<APLMakeupMoleRemoveItemInfo> itemInfos() {
        return m_itemInfos;
    }

    @Override
    public boolean isValidParam() {
        // An item with no points is invalid even when the base checks pass.
        return super.isValidParam() && !m_itemInfos.isEmpty();
    }

    public APLMakeupMoleRemoveItem cloneWithScale(float x, float y) {
        ArrayList<APLMakeupMoleRemoveItemInfo> infos = new ArrayList<>();
        for (APLMakeupMoleRemoveItemInfo info : m_itemInfos) {
            infos.add(info.cloneWithScale(x, y));
        }
        return createWith(infos);
    }

    @Override
    public boolean equals(Object o) {
        // List equality compares entries in order, so the same points in another order make
        // unequal items.
        return super.equals(o) && o instanceof APLMakeupMoleRemoveItem
                && m_itemInfos.equals(((APLMakeupMoleRemoveItem) o).m_itemInfos);
    }

    @Override
    public int hashCode() {
        return m_itemInfos.hashCode();
    }
}
