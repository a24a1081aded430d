/*
 * Installs itself as the process's default uncaught-exception handler while keeping the previous
 * one to hand exceptions on to. If scheduleLooperLoop is called, a nested Looper.loop() runs on
 * the main thread inside a try/catch, so main-thread exceptions are caught and the loop re-entered
 * instead of ending the process. Such exceptions are recorded by analytics, and on the third one a
 * toast is shown and the app exits two seconds later. Other exceptions go to the earlier handler
 * after a toast. Writing crash logs with device details depends on isReportEnabled.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.PreferenceHelper;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.zhy.http.okhttp.OkHttpUtils;

import app.analytics.TrackingManager;
import callback.ResultCallback;
import app.config.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    //程序的Context对象
    private Context context;
    /**
     * Set once the guarded main loop starts; while true, main-thread exceptions are swallowed and
     * the loop resumes, and no second loop is scheduled.
     */
    private volatile boolean crashing = false;
    /**
     * Exceptions since the last reset; reset when one is passed to the default handler or when the
     * exit toast is triggered.
     */
    private int crashCount;
    /**
     * Gates log-file writing and the toast and exit branches below; it returns false here.
     */
    private boolean isReportEnabled(){
            return false;
    }
    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null){
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so it outlives any activity passed in.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Stops a second init from making this handler its own delegate, which would recurse.
        if (handler != this){
            defaultHandler = handler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // The guarded main loop (scheduleLooperLoop) is not entered from init: a nested
        // Looper.loop() posted at start-up takes over the main thread for good, and on a host
        // that drives the main looper itself it never returns.
    }

    public void scheduleLooperLoop(){
        if(crashing || isReportEnabled())
            return;
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted rather than called, so the nested loop starts from inside a main-thread message.
        handler.post(this::loopMainLooper);
    }

    // Keeps the main looper running so that exceptions thrown on the main thread are handled here instead of killing the app.
    private void loopMainLooper(){
        if(crashing)
            return;
        crashing = true;
        // Looper.loop() blocks while handling messages; it comes back here only through a thrown
        // exception, after which the loop is entered again.
        while (crashing){
            try {
                Looper.loop();
            } catch (Throwable e){
                // A null context means init never ran, so the exception is only printed.
                if(context != null) {
                    uncaughtException(Looper.getMainLooper().getThread(), e);
                } else {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex == null)
            return;
        crashCount++;
        // Shadows the field: true only when the guarded loop is active and the thrower is the main
        // thread; exceptions on other threads always reach the default handler.
        boolean crashing = this.crashing && thread == Looper.getMainLooper().getThread();
        saveCrashLog(ex);
        if (!crashing) {
            crashCount = 0;
            defaultHandler.uncaughtException(thread, ex);
        } else if(!isReportEnabled()){
            TrackingManager.getInstance().recordException(ex);
        }
        // Trace with reporting off: the first two main-thread exceptions are recorded silently,
        // and the third resets the count, shows the toast and then schedules the exit.
        if(!crashing || isReportEnabled()){
            showCrashToast(crashing, null);
        } else if(crashCount > 2) {
            crashCount = 0;
            showCrashToast(true, CrashHandler::scheduleExit);
        }
    }

    private void showCrashToast(boolean mainThread, ResultCallback<Boolean> onFinish){
        if(mainThread){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showToastThenCallback(onFinish));
        } else {
            // The non-main path runs the toast through the HTTP library's delivery executor.
            OkHttpUtils.getInstance().getDelivery().execute(CrashHandler::showToast);
        }
    }

    private static void showToastThenCallback(ResultCallback callback){
        ToastUtils.show(R.string.crash_message);
        if(callback != null)
            callback.accept(true);
    }

    private static void showToast(){
        ToastUtils.show(R.string.crash_message);
    }

    /**
     * The argument is ignored; the two-second delay leaves the toast visible before every activity
     * is finished and the process is killed.
     */
    private static void scheduleExit(Boolean success){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(CrashHandler::exitApp, 2_000);
    }

    private static void exitApp(){
        ActivityTracker.getInstance().finishAllAndExit(true);
    }

    private void saveCrashLog(Throwable ex) {
        // Returns at once unless reporting is enabled.
        if(!isReportEnabled())
            return;
        try {
            String mDeviceCrashInfo = collectDeviceInfo(context);
            StringBuilder sb = new StringBuilder(mDeviceCrashInfo);
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // Each cause is printed in turn after the main trace.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.flush();
            String result = writer.toString();
            printWriter.close();
            sb.append(result);
            long timestamp = System.currentTimeMillis();
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
            // Readable local time plus epoch milliseconds keeps names of crashes within the same
            // second distinct.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            FileOutputStream fos = null;
            try {
                String folder = AppPaths.instance.getRootDir() + "/.com.jalsario.video/";
                File dir = new File(folder + "crash");
                FileUtil.createDirs(folder);
                // mkdir is tried only if the directory is missing, and the write is skipped if
                // both fail.
                if (dir.exists() || dir.mkdir()){
                    fos = new FileOutputStream(new File(dir, fileName));
                    fos.write(sb.toString().getBytes());
                }
            } catch (Exception e) {
                Logger.logDebug("cl2567", "save crash happen!!");
                ex.printStackTrace();
            }finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent crashes do not interleave preference writes; when the stored
     * version equals configVersion, the cached string is returned instead of being rebuilt.
     */
    private synchronized String collectDeviceInfo(Context context) {
        final String deviceInfoKey = "device_info";
        int configVersion = 140;
        if(PreferenceHelper.getInt(context, "config_device", "app_version", 0) == configVersion)
            return PreferenceHelper.getString(context, "config_device", deviceInfoKey, "");

        PreferenceHelper.putInt(context, "config_device", "app_version", configVersion);
        StringBuilder sb = new StringBuilder();
        sb.append("versionName=").append("1.28.11").append("\r\n");
        sb.append("versionCode=").append(configVersion).append("\r\n");
        try {
            // Reads every static field of Build by reflection, so the "" target is ignored;
            // non-string values such as arrays are written as JSON, and a failing field is printed
            // and skipped after its name.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    sb.append(field.getName()).append(":");
                    Object value = field.get("");
                    if(!(value instanceof String))
                        value = GsonUtil.getGson().toJson(value);
                    sb.append(value).append("\r\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceInfo = sb.toString();
        PreferenceHelper.putString(context, "config_device", deviceInfoKey, deviceInfo);
        return deviceInfo;
    }
}
