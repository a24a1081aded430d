/*
 * Wraps one Firebase Remote Config instance with local XML defaults, fetches and activates remote
 * values, and exposes typed getters for two keys.
 */
package app.core;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalsario.video.R;

import callback.ResultCallback;

public class RemoteConfig {
    private static RemoteConfig instance;
    private final FirebaseRemoteConfig remoteConfig;

    private RemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are applied asynchronously and serve until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.a_remote_config_defaults);
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null){
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Without a callback the fetch runs unobserved; otherwise the callback gets true only if the
     * fetch-and-activate task succeeded.
     */
    public void fetchRemoteConfig(ResultCallback<Boolean> onComplete){
        if(onComplete == null){
            remoteConfig.fetchAndActivate();
        } else {
            Task task = remoteConfig.fetchAndActivate();
            task.addOnCompleteListener(task2 -> onFetchComplete(onComplete, task2));
        }
    }

    /**
     * defValue is returned only when remoteConfig is null; otherwise the value, including that of
     * an absent key, comes from Remote Config and its XML defaults.
     */
    private long getLong(String key, long defValue){
        if(remoteConfig == null)
            return defValue;
        else
            return remoteConfig.getLong(key);
    }

    private static void onFetchComplete(ResultCallback onComplete, Task task) {
        onComplete.accept(task.isSuccessful());
    }

    public long getPopupTimes(){
        return getLong("popup_times", 5);
    }

    public boolean isAndroidPlusPageTest() {
        // Any nonzero value turns the test on.
        return getLong("android_plus_page_test_5_1", 0) != 0L;
    }
}
