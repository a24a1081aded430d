/*
 * Attaches small badge views to icons and finds them again later. showBadges turns the new and vip
 * flags into one of three placements and builds BadgeViews on a FeatureLayout's iconView.
 * applyBadgeLayout, applyBadgeStyle and applyOffsetBadge each set the background, size, position
 * code and margins on a badge before the caller calls show(). Badges are tagged with Integer 1 or
 * 2, and findBadge searches a view tree for those tags. Each style helper turns off child and
 * padding clipping on the badge's parent so a badge with negative margins can draw outside it.
 */
package app.feature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.widget.FeatureLayout;
import ui.dialog.BadgeView;

/**
 * Badge 工具类
 */
public class BadgeHelper {

    /**
     * These pixel offsets are computed once, when the class loads, from
     * VideoApplication.getInstance(), so they depend on that instance at class-load time; -18 + 2
     * gives -16 dp.
     */
    public static final int badgeMarginXTop = DensityUtils.dip2px(VideoApplication.getInstance(), -18 + 2);
    public static final int badgeMarginYTop = DensityUtils.dip2px(VideoApplication.getInstance(), 12);
    public static final int badgeMarginX = DensityUtils.dip2px(VideoApplication.getInstance(), -6);
    public static final int badgeMarginY = DensityUtils.dip2px(VideoApplication.getInstance(), -6);

    public static final int badgeMarginSmall = DensityUtils.dip2px(VideoApplication.getInstance(), -6);
    public static final int badgeMarginTiny = DensityUtils.dip2px(VideoApplication.getInstance(), 2);

    /**
     * 显示对应的Badge
     */
    public static void showBadges(Context mContext, FeatureLayout featureLayout, boolean isNew, boolean isVip) {

        // At most one of these flags ends up true. When neither isNew nor isVip holds, all three
        // stay false and no badge is added.
        boolean atLeftShowNew = false;
        boolean atBottomRightShowNew = false;
        boolean atBottomRightShowVip = false;

        if (isNew && isVip) {
            atBottomRightShowNew = true;
        } else if (isNew && !isVip) {
            atLeftShowNew = true;
        } else if (!isNew && isVip) {
            atBottomRightShowVip = true;
        }

        // Only isNew: a single tag-1 badge in the small label style.
        if (atLeftShowNew) {
            addTagBadge(mContext, featureLayout);

        } else if (atBottomRightShowVip) {

            // Only isVip: the layout must not clip, because the badge gets a -16 dp margin that
            // places it partly outside the icon.
            featureLayout.setClipChildren(false);
            featureLayout.setClipToPadding(false);

            BadgeView badgeVip = new BadgeView(mContext, featureLayout.iconView);
            badgeVip.setTag(2);
            addBadge(mContext, badgeVip, badgeMarginXTop, badgeMarginYTop);
            badgeVip.show();
        } else if (atBottomRightShowNew) {
            // Both flags: clipping is turned off one level higher as well. This needs
            // featureLayout to be attached to a ViewGroup parent already, otherwise the cast or
            // the call fails.
            featureLayout.setClipChildren(false);
            featureLayout.setClipToPadding(false);

            ((ViewGroup) featureLayout.getParent()).setClipChildren(false);
            ((ViewGroup) featureLayout.getParent()).setClipToPadding(false);

            // Tag 1 is the small label badge with -6 dp margins, the same as addTagBadge.
            BadgeView badgeNew = new BadgeView(mContext, featureLayout.iconView);
            badgeNew.setTag(1);
            applyBadgeLayout(mContext, badgeNew, badgeMarginX, badgeMarginY, 0, 0);
            badgeNew.show();

            // The second badge is tag 2 with -16 and 12 dp, the values of badgeMarginXTop and
            // badgeMarginYTop but converted with mContext.
            BadgeView badgeVip = new BadgeView(mContext, featureLayout.iconView);
            badgeVip.setTag(2);
            addBadge(mContext, badgeVip,
                    DensityUtils.dip2px(mContext, -16),
                    DensityUtils.dip2px(mContext, 12));
            badgeVip.show();
        }
    }

    /**
     * 显示Badge
     */
    public static void addBadge(Context mContext, BadgeView badge, int badgeMarginXTop, int badgeMarginYTop) {
        // Passes 0 for width and height, so the item_tag_width and item_tag_height dimensions
        // always apply. The two ints become the badge margins in order.
        applyBadgeStyle(mContext, badge, 0, 0, badgeMarginXTop, badgeMarginYTop);
    }

    /**
     * 显示Badge
     */
    private static void applyBadgeStyle(Context mContext, BadgeView badge, int width, int height, int bottomMargin, int rightMargin) {
        // A width or height of zero or less falls back to the item_tag dimensions. This is the
        // larger size with the img_new background; applyBadgeLayout uses the small dimensions.
        int finalWidth = width;
        int finalHeight = height;

        if (finalWidth <= 0) {
            finalWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.item_tag_width);
        }

        if (finalHeight <= 0) {
            finalHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.item_tag_height);
        }

        ((ViewGroup) badge.getParent()).setClipChildren(false);
        ((ViewGroup) badge.getParent()).setClipToPadding(false);

        badge.setBackgroundResource(R.mipmap.img_new);
        badge.setBadgeViewWidth(finalWidth);
        badge.setBadgeViewHeight(finalHeight);
        badge.setIncludeFontPadding(false);
        // Position code 2 is the same one applyBadgeLayout uses; applyOffsetBadge uses 7.
        badge.setBadgePosition(2);
        badge.setBadgeMargin(bottomMargin, rightMargin);
    }

    /***
     * 添加Tag
     */
    private static BadgeView addTagBadge(Context mContext, FeatureLayout featureLayout) {
        // Tag 1 lets findBadge(parent, 1) locate this badge later.
        BadgeView badge = new BadgeView(mContext, featureLayout.iconView);
        badge.setTag(1);
        applyBadgeLayout(mContext, badge, badgeMarginX, badgeMarginY, 0, 0);
        badge.show();
        return badge;
    }

    /**
     * 设置 角标大小和背景图标
     */
    private static void applyBadgeLayout(Context mContext, BadgeView badge, int bottomMargin, int rightMargin, int width, int height) {
        // As in applyBadgeStyle, non-positive sizes fall back to resources, here the small
        // item_tag dimensions. createBadgeFor is the only caller that passes real sizes.
        int finalWidth = width;
        int finalHeight = height;

        if (finalWidth <= 0) {
            finalWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.item_tag_small_width);
        }

        if (finalHeight <= 0) {
            finalHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.item_tag_height_small);
        }

        ((ViewGroup) badge.getParent()).setClipChildren(false);
        ((ViewGroup) badge.getParent()).setClipToPadding(false);

        badge.setBackgroundResource(R.mipmap.img_label_new);
        badge.setBadgeViewWidth(finalWidth);
        badge.setBadgeViewHeight(finalHeight);
        badge.setIncludeFontPadding(false);
        badge.setBadgePosition(2);
        badge.setBadgeMargin(bottomMargin, rightMargin);
    }

    /**
     * Attaches a shown small badge to any view with -2 dp margins on both sides and returns it. No
     * tag is set, so findBadge won't match it.
     */
    public static BadgeView createBadge(Context mContext, View floatView) {
        BadgeView badgeView = new BadgeView(mContext, floatView);
        applyBadgeLayout(mContext,
                badgeView,
                DensityUtils.dip2px(mContext, -2),
                DensityUtils.dip2px(mContext, -2),
                0,
                0);
        badgeView.show();
        return badgeView;
    }


    /**
     * Same small label, but with position 7 and a -32 dp first margin. The badge isn't returned,
     * so the caller can't keep a handle on it.
     */
    public static void addOffsetBadge(Context mContext, View floatView) {
        BadgeView badgeView = new BadgeView(mContext, floatView);
        applyOffsetBadge(mContext,
                badgeView, DensityUtils.dip2px(mContext, -32),
                0);
        badgeView.show();
    }


    private static void applyOffsetBadge(Context mContext, BadgeView badge, int bottomMargin, int rightMargin) {

        // Sizes always come from the small dimensions; there is no override here.
        int finalWidth = mContext.getResources().getDimensionPixelOffset(com.jalsario.video.R.dimen.item_tag_small_width);

        int finalHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.item_tag_height_small);

        ((ViewGroup) badge.getParent()).setClipChildren(false);
        ((ViewGroup) badge.getParent()).setClipToPadding(false);

        badge.setBackgroundResource(R.mipmap.img_label_new);
        badge.setBadgeViewWidth(finalWidth);
        badge.setBadgeViewHeight(finalHeight);
        badge.setIncludeFontPadding(false);
        badge.setBadgePosition(7);
        badge.setBadgeMargin(bottomMargin, rightMargin);
    }

    /**
     * When isNew is true, 0 sizes select the small dimensions. Otherwise the badge is 22 x 14 dp.
     * The margins are -2 and 2 dp in both cases.
     */
    public static BadgeView createBadgeFor(Context mContext, View floatView, boolean isNew) {
        BadgeView badgeView = new BadgeView(mContext, floatView);
        applyBadgeLayout(mContext,
                badgeView,
                DensityUtils.dip2px(mContext, -2),
                DensityUtils.dip2px(mContext, 2),
                isNew ? 0 : DensityUtils.dip2px(mContext, 22),
                isNew ? 0 : DensityUtils.dip2px(mContext, 14));
        badgeView.show();
        return badgeView;
    }

    public static BadgeView findBadge(ViewGroup parent, int type) {
        // Depth-first search in child order that returns the first match anywhere below parent, or
        // null when nothing matches.
        for (int index = 0; index < parent.getChildCount(); index++) {
            View floatView = parent.getChildAt(index);
            // The instanceof Integer check comes before the cast, so views tagged with other
            // objects are skipped instead of throwing.
            if (floatView instanceof BadgeView
                    && floatView.getTag() instanceof Integer
                    && (int) floatView.getTag() == type) {
                return (BadgeView) floatView;
            } else if (floatView instanceof ViewGroup) {
                BadgeView found = findBadge((ViewGroup) floatView, type);
                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }


}
