/*
 * Stores boolean, int and string flags through PreferenceHelper, where each value sits under a
 * group name and a key. Fixed groups cover finished actions, help screens already shown,
 * per-template flags for several beauty features and contour/highlight areas, and the generic get
 * and set methods accept any group. hasTemplate reads template flags and setTemplateFlag writes
 * them, both using the same beauty id to group mapping, so the two switches must stay in step.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.template.MakeupResources;
import com.SelneTix.tools.PreferenceHelper;

public class PrefHelper {
        /**
         * These group names are the first PreferenceHelper argument. Changing one sends reads to a
         * different group, so flags stored under the old name are no longer read.
         */
        private static final String ACTION_DONE = "action_done";
        private static final String CONTOUR_HIGHLIGHT_THEME_TEMPLATE = "contour_highlight_template";
        private static final String CONTOUR_HIGHLIGHT_THEME_AREA = "contour_highlight_area";

        private static final String HELP_INFO = "help_info";

        private static final String FACE_PAINT_THEME_TEMPLATE = "facepaint_template";
        private static final String BADGE_THEME_TEMPLATE = "badge_bronzer_template";
        private static final String FRAME_THEME_TEMPLATE = "frame_template";
        private static final String ANIMATION_THEME_TEMPLATE = "animation_template";
        public static void setActionDone(Context context, String key, boolean isDone) {
        setBoolean(context, ACTION_DONE, key, isDone);
    }

        public static boolean isActionDone(Context context, String key, boolean defaultValue) {
        return getBoolean(context, ACTION_DONE, key, defaultValue);
    }

        /**
         * Shorthand for getBoolean with false as the default, so a flag never written reads as not
         * set.
         */
        public static boolean isSet(Context context, String group, String key){
        return getBoolean(context, group, key, false);
    }


        public static boolean getBoolean(Context context, String group, String key, boolean defaultValue) {
        return PreferenceHelper.getBoolean(context, group, key, defaultValue);
    }

        public static int getInt(Context context, String group, String key, int defaultValue) {
        return PreferenceHelper.getInt(context, group, key, defaultValue);
    }

        public static String getString(Context context, String group, String key, String defaultValue) {
        return PreferenceHelper.getString(context, group, key, defaultValue);
    }

        public static void setHelpInfoShown(Context context, String key) {
        PreferenceHelper.putBoolean(context, HELP_INFO, key, true);
    }

        /**
         * Defaults to false, so every help key counts as not shown until setHelpInfoShown writes
         * true for it.
         */
        public static boolean isHelpInfoShown(Context context, String key) {
        return PreferenceHelper.getBoolean(context, HELP_INFO, key, false);
    }

        /**
         * Returns false for an empty beauty id, an empty stripped name or an id outside the
         * switch. For the known ids an unset flag reads as true, so a template counts as present
         * until setTemplateFlag stores false.
         */
        public static boolean hasTemplate(Context context, String beautyId, String filePath){
        if (TextUtils.isEmpty(beautyId)) {
            return false;
        }
        // The key is whatever MakeupResources.stripExtension returns for filePath, so two paths
        // that strip to the same name share one flag.
        String template = MakeupResources.stripExtension(filePath);
        if (TextUtils.isEmpty(template)){
            return false;
        }
        switch (beautyId) {
            // highlight and countour share one group. The spelling must match the ids callers pass
            // exactly, since a string switch compares with equals.
            case "highlight":
            case "countour":
                return PreferenceHelper.getBoolean(context, CONTOUR_HIGHLIGHT_THEME_TEMPLATE, template, true);
            case "FPaint3D":
                return PreferenceHelper.getBoolean(context, FACE_PAINT_THEME_TEMPLATE, template, true);
            case "Bronzer":
                return PreferenceHelper.getBoolean(context, BADGE_THEME_TEMPLATE, template, true);
            case "frame":
                return PreferenceHelper.getBoolean(context, FRAME_THEME_TEMPLATE, template, true);
            case "animation":
                return PreferenceHelper.getBoolean(context, ANIMATION_THEME_TEMPLATE, template, true);
            default:
                return false;
        }
    }

        public static boolean hasContourHighlightArea(Context context, int beautyId, String area) {
        // The key joins the numeric id and the area with an underscore, so 3 and cheek give
        // 3_cheek. Unset areas read as true.
        return PreferenceHelper.getBoolean(context, CONTOUR_HIGHLIGHT_THEME_AREA, beautyId + "_" + area, true);
    }

        public static void setBoolean(Context context, String group, String key, boolean isDone){
        PreferenceHelper.putBoolean(context, group, key, isDone);
    }

        public static void setInt(Context context, String group, String key, int value){
        PreferenceHelper.putInt(context, group, key, value);
    }

        public static void setString(Context context, String group, String key, String value){
        PreferenceHelper.putString(context, group, key, value);
    }

        public static void setContourHighlightArea(Context context, int beautyId, String area, boolean hasArea) {
        PreferenceHelper.putBoolean(context, CONTOUR_HIGHLIGHT_THEME_AREA, beautyId + "_" + area, hasArea);
    }

        /**
         * Mirrors hasTemplate's checks and mapping. Empty input or an unknown beauty id returns
         * without writing anything.
         */
        public static void setTemplateFlag(Context context, String beautyId, String filePath, boolean isUsed){
        if (TextUtils.isEmpty(beautyId)) {
            return;
        }
        String template = MakeupResources.stripExtension(filePath);
        if (TextUtils.isEmpty(template)){
            return;
        }
        switch (beautyId) {
            case "highlight":
            case "countour":
                PreferenceHelper.putBoolean(context, CONTOUR_HIGHLIGHT_THEME_TEMPLATE, template, isUsed);
                break;
            case "FPaint3D":
                PreferenceHelper.putBoolean(context, FACE_PAINT_THEME_TEMPLATE, template, isUsed);
                break;
            case "Bronzer":
                PreferenceHelper.putBoolean(context, BADGE_THEME_TEMPLATE, template, isUsed);
                break;
            case "frame":
                PreferenceHelper.putBoolean(context, FRAME_THEME_TEMPLATE, template, isUsed);
                break;
            case "animation":
                PreferenceHelper.putBoolean(context, ANIMATION_THEME_TEMPLATE, template, isUsed);
                break;
        }
    }
    
}
