/*
 * Typed getters and setters over one preference file, SHARE_XML, each going through
 * PreferenceHelper with the application instance. The stored values cover first-run flags and a
 * first-run time, order and purchase strings, the advance bitrate and fps settings, a current
 * folder id, and review-related counters and a flag. Each getter supplies the default returned
 * when nothing is stored yet.
 */
package app.feature;

import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.video.app.VideoApplication;

/**
 * 配置属性
 *
 */
public class SettingsPrefs {

    /**
     * Every key in this class lives in this one file, so key names must not clash.
     */
    private static final String SHARE_XML = "shared_pref.xml";

    private static final String FIRST_RUN_TIME = "app_run_first_time";

    private static final String FIRST_RUN = "app_run_first";

    /**
     * Reads true until setAppRunFirst(false) is stored.
     */
    public static boolean isAppRunFirst() {
        return PreferenceHelper.getBoolean(VideoApplication.getInstance(), SHARE_XML, FIRST_RUN, true);
    }

    /**
     * A per-key flag stored under "app_run_first" followed by the key. Every key reads true until
     * it is set.
     */
    public static boolean isAppRunFirstFor(String key) {
        return PreferenceHelper.getBoolean(VideoApplication.getInstance(),
                SHARE_XML,
                FIRST_RUN + key,
                true);
    }

    /**
     * Until setAppRunFirst(false) has stored a time, the default is the current time, so each call
     * returns a different moment.
     */
    public static long getAppRunFirstTime() {
        return PreferenceHelper.getLong(VideoApplication.getInstance(),
                SHARE_XML,
                FIRST_RUN_TIME,
                System.currentTimeMillis());
    }

    public static String getOrderId() {
        return PreferenceHelper.getString(VideoApplication.getInstance(),
                SHARE_XML,
                "key_order_id",
                "");
    }

    public static String getPurchaseToken() {
        return PreferenceHelper.getString(VideoApplication.getInstance(),
                SHARE_XML,
                "key_purchase_token",
                "");
    }

    public static String getRemoteConfigToken() {
        return PreferenceHelper.getString(VideoApplication.getInstance(),
                SHARE_XML,
                "remote_config_token",
                "");
    }


    /**
     * Only clearing the flag stamps the time. Each later call with false restamps it, so the
     * stored time is that of the latest clearing.
     */
    public static void setAppRunFirst(boolean isFirst) {
        PreferenceHelper.putBoolean(VideoApplication.getInstance(), SHARE_XML, FIRST_RUN, isFirst);
        if (!isFirst) {
            PreferenceHelper.putLong(VideoApplication.getInstance(),
                    SHARE_XML,
                    FIRST_RUN_TIME,
                    System.currentTimeMillis());
        }
    }

    public static void setAppRunFirstFor(String key, boolean isFirst) {
        PreferenceHelper.putBoolean(VideoApplication.getInstance(),
                SHARE_XML,
                FIRST_RUN + key,
                isFirst);
    }

    public static void setOrderId(String orderId) {
        PreferenceHelper.putString(VideoApplication.getInstance(),
                SHARE_XML,
                "key_order_id",
                orderId);
    }

    public static void setPurchaseToken(String token) {
        PreferenceHelper.putString(VideoApplication.getInstance(),
                SHARE_XML,
                "key_purchase_token",
                token);
    }

    /**
     * Key names for the two advance settings.
     */
    private static final String


            KEY_ADVANCE_SETTING_BITRATE = "key_advance_setting_bitrate";
    private static final String KEY_ADVANCE_SETTING_FPS = "key_advance_setting_fps";


    public static void setAdvanceBitrate(int bitrate) {
        PreferenceHelper.putInt(VideoApplication.getInstance(),
                SHARE_XML,
                KEY_ADVANCE_SETTING_BITRATE,
                bitrate);
    }

    public static void setAdvanceFps(int fps) {
        PreferenceHelper.putInt(VideoApplication.getInstance(),
                SHARE_XML,
                KEY_ADVANCE_SETTING_FPS,
                fps);
    }

    /**
     * Returns 2 when no bitrate setting is stored; the stored int is returned unchanged.
     */
    public static int getAdvanceBitrate() {
        return PreferenceHelper.getInt(VideoApplication.getInstance(),
                SHARE_XML,
                KEY_ADVANCE_SETTING_BITRATE,
                2);
    }

    /**
     * Returns 30 when no fps setting is stored.
     */
    public static int getAdvanceFps() {
        return PreferenceHelper.getInt(VideoApplication.getInstance(),
                SHARE_XML,
                KEY_ADVANCE_SETTING_FPS,
                30);
    }

    private static final String CURRENT_FOLDER_ID = "current_folder_id";

    /**
     * Writes the same CURRENT_FOLDER_ID key as setFolderId, so each setter overwrites the other's
     * value.
     */
    public static void setCurrentFolderId(String folderId) {
        PreferenceHelper.putString(VideoApplication.getInstance(),
                SHARE_XML,
                CURRENT_FOLDER_ID,
                folderId);
    }

    public static String getCurrentFolderId() {
        return PreferenceHelper.getString(VideoApplication.getInstance(),
                SHARE_XML,
                CURRENT_FOLDER_ID,
                "");
    }

    public static void setFolderId(String category) {
        PreferenceHelper.putString(VideoApplication.getInstance(),
                SHARE_XML,
                CURRENT_FOLDER_ID,
                category);
    }

    /**
     * Reads the same entry as getCurrentFolderId.
     */
    public static String getFolderIdValue() {
        return PreferenceHelper.getString(VideoApplication.getInstance(),
                SHARE_XML,
                CURRENT_FOLDER_ID,
                "");
    }


    private static final String REVIEW_POP_COUNT = "review_pop_count";

    /**
     * Read, add one, write back. Once the stored value reaches Long.MAX_VALUE - 1, the next
     * increment returns without writing, so the count never reaches Long.MAX_VALUE.
     */
    public static void incrementReviewPopCount() {
        long count = PreferenceHelper.getLong(VideoApplication.getInstance(),
                SHARE_XML,
                REVIEW_POP_COUNT,
                0);

        count++;

        if (count == Long.MAX_VALUE) {
            return;
        }

        PreferenceHelper.putLong(VideoApplication.getInstance(),
                SHARE_XML,
                REVIEW_POP_COUNT,
                count);
    }

    public static long getReviewPopCount() {
        return PreferenceHelper.getLong(VideoApplication.getInstance(),
                SHARE_XML,
                REVIEW_POP_COUNT,
                0);
    }

    private static final String SAVE_COUNT = "save_count";

    /**
     * Same capped read-increment-write as incrementReviewPopCount, under SAVE_COUNT.
     */
    public static void incrementSaveCount() {
        long count = PreferenceHelper.getLong(VideoApplication.getInstance(),
                SHARE_XML,
                SAVE_COUNT,
                0);

        count++;

        if (count == Long.MAX_VALUE) {
            return;
        }

        PreferenceHelper.putLong(VideoApplication.getInstance(),
                SHARE_XML,
                SAVE_COUNT,
                count);
    }

    public static long getSaveCount() {
        return PreferenceHelper.getLong(VideoApplication.getInstance(),
                SHARE_XML,
                SAVE_COUNT,
                0);
    }

    private static final String AUTO_REVIEWED = "reviewed";

    /**
     * Reads false until markReviewed stores true.
     */
    public static boolean isReviewed() {
        return PreferenceHelper.getBoolean(VideoApplication.getInstance(),
                SHARE_XML,
                AUTO_REVIEWED,
                false);
    }


    public static void markReviewed() {
        PreferenceHelper.putBoolean(VideoApplication.getInstance(),
                SHARE_XML,
                AUTO_REVIEWED,
                true);
    }
}
