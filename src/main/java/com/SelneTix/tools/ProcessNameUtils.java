/*
 * Finds the current process name: first from the kernel's cmdline file for this pid, then, if that
 * yields nothing, by matching the pid in the ActivityManager's running-process list. The result
 * may be null.
 */
package com.SelneTix.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;

public class ProcessNameUtils {

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        BufferedReader reader = null;
        String processName = null;
        try {
            // For pid 1234 this opens "/proc/1234/cmdline"; the content is NUL-separated, so
            // readLine returns the whole buffer up to any newline.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String packageName = reader.readLine();
            if (!TextUtils.isEmpty(packageName)) {
                // trim also removes the trailing NUL characters, since they sort at or below the
                // space character.
                processName = packageName.trim();
            } else {
                processName = packageName;
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the file was missing, unreadable or empty.
        if (TextUtils.isEmpty(processName)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // A raw List is used, so each element is cast; the call may return null, which is
                // checked next.
                List processInfoList = activityManager.getRunningAppProcesses();
                if (processInfoList != null) {
                    Iterator iterator = processInfoList.iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
                        // The first entry whose pid matches wins; if none match, processName stays
                        // null or empty.
                        if (processInfo.pid == pid) {
                            processName = processInfo.processName;
                            break;
                        }
                    }
                }
            }
        }
        return processName;
    }
}
