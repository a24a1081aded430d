package env;

import android.content.Context;
import android.content.SharedPreferences;

import info.TaskInfo;

/**
 * Remembers the length the server last reported for each url, so a partial download is resumed
 * only while the remote file is unchanged.
 */
public class NetworkStatus {
    private static volatile NetworkStatus instance;
    private final SharedPreferences prefs;

    private NetworkStatus(Context context) {
        prefs = context.getSharedPreferences("download_status", Context.MODE_PRIVATE);
    }

    public static NetworkStatus getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkStatus.class) {
                if (instance == null) {
                    instance = new NetworkStatus(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * True when the url was seen before with another length; the new length is stored.
     */
    public boolean isChanged(TaskInfo taskInfo) {
        String key = taskInfo.getUrl();
        long last = prefs.getLong(key, -1);
        prefs.edit().putLong(key, taskInfo.getLength()).apply();
        return last != -1 && last != taskInfo.getLength();
    }
}
