/*
 * Builds MakeupItem objects, resolving the label text from a string resource through the
 * application context and copying every other argument as given.
 */
package app.template;

import com.jalsario.video.app.VideoApplication;

public class MakeupItemFactory {

    /**
     * Shortcut that sets group to an empty string.
     */
    public static MakeupItem createItem(String key, int labelResId, int selectedIconRes, int unselectedIconRes, boolean visible, boolean premium) {
        return createItemDetailed(key, labelResId, "", selectedIconRes, unselectedIconRes, visible, premium);
    }

    public static MakeupItem createItemDetailed(String key, int labelResId, String group, int selectedIconRes, int unselectedIconRes, boolean visible, boolean premium) {
        MakeupItem item = new MakeupItem();
        item.resourceKey = key;
        // labelResId must name a string resource; the text is resolved once, at creation.
        item.label = VideoApplication.getInstance().getString(labelResId);
        item.group = group;
        item.selectedIconRes = selectedIconRes;
        item.unselectedIconRes = unselectedIconRes;
        item.visible = visible;
        item.premium = premium;
        return item;
    }

}
