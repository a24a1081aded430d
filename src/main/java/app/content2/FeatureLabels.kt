/*
 * Maps a category string to its label, storage key, JSON path, list path pattern and description.
 * Only "overlay" and "stickers" are recognised. Every other value, including an empty string, gets
 * "" from each method. ContentFragment uses the label for its title, and ContentViewModel uses the
 * key to locate item files.
 */
package app.content2

import com.jalsario.video.R

import android.content.Context

object FeatureLabels {
    fun getLabel(context: Context, category: String): String {
        return if ("overlay" == category) {
            context.getString(R.string.text_feature_overlay)
        } else if ("stickers" == category) {
            context.getString(R.string.text_title_sticker)
        } else {
            ""
        }
    }

    /**
     * For the two known categories, the key equals the category string. For example, "stickers"
     * gives "stickers", while "frames" gives "".
     */
    fun getCategoryKey(category: String): String {
        return if ("overlay" == category) {
            "overlay"
        } else if ("stickers" == category) {
            "stickers"
        } else {
            ""
        }
    }

    /**
     * Returns a relative path in the form "<category>/<category>.json".
     */
    fun getJsonPath(category: String): String {
        return if ("overlay" == category) {
            "overlay/overlay.json"
        } else if ("stickers" == category) {
            "stickers/stickers.json"
        } else {
            ""
        }
    }

    /**
     * The pattern has one %s slot. For example, formatting the overlay pattern with "x" gives
     * "/opendir/content/x/feature_overlay_list.txt".
     */
    fun getListPathFormat(category: String): String {
        return if ("overlay" == category) {
            "/opendir/content/%s/feature_overlay_list.txt"
        } else if ("stickers" == category) {
            "/opendir/content/%s/template_animation_sticker.txt"
        } else {
            ""
        }
    }

    fun getDescription(context: Context, category: String): String {
        return if ("overlay" == category) {
            context.getString(R.string.description_feature_overlay)
        } else if ("stickers" == category) {
            context.getString(R.string.description_feature_sticker)
        } else {
            ""
        }
    }
}
