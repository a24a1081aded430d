/*
 * Describes this app's processes as ProcessInfo values. getRunningProcesses reads ActivityManager,
 * keeps entries sharing the app's uid and marks the one named like applicationInfo.processName as
 * default. getCurrentProcessInfo picks the entry with the current pid and otherwise builds one
 * from getProcessName.
 */
package app.metadata

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import app.process.ProcessInfo

object ProcessUtils {

    private fun getProcessName(): String {
        return when {
            // API 33 and up, then API 28 and up, have platform calls for the name; older devices
            // get an empty string.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
            else -> ""
        }
    }

    /**
     * 创建应用 [ProcessInfo] 的工厂方法。
     *
     * @param processName 进程名称
     * @param pid 进程ID
     * @param importance 进程优先级
     * @return [ProcessInfo] 实例
     */
    fun createDefaultProcessInfo(processName: String, pid: Int, importance: Int): ProcessInfo {
        // isDefaultProcess stays false here, whatever processName is given.
        return createProcessInfo(processName, pid, importance)
    }

    fun createProcessInfo(processName: String, pid: Int = 0, importance: Int = 0, isDefaultProcess: Boolean = false): ProcessInfo =
        ProcessInfo.builder()
            .processName(processName)
            .pid(pid)
            .importance(importance)
            .isDefaultProcess(isDefaultProcess)
            .build()

    fun getRunningProcesses(context: Context): List<ProcessInfo> {
        val packageUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A null ActivityManager or a null process list yields an empty list rather than an error.
        return am?.runningAppProcesses.orEmpty()
            .filterNotNull()
            .filter { it.uid == packageUid }
            .map { proc ->
                ProcessInfo.builder()
                    .processName(proc.processName)
                    .pid(proc.pid)
                    .importance(proc.importance)
                    .isDefaultProcess(proc.processName == defaultProcessName)
                    .build()
            }

    }

    fun getCurrentProcessInfo(context: Context): ProcessInfo {
        val currentPid = Process.myPid()
        val currentProcess = getRunningProcesses(context).find { it.pid == currentPid }
        // In this fallback importance is 0 and isDefaultProcess is false, even for the main
        // process.
        return currentProcess ?: createProcessInfo(getProcessName(), currentPid)
    }

}
