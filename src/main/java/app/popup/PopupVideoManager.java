/*
 * Keeps one in-memory list of popup items and a `loaded` flag, so the list is filled once, either
 * by setData or, on the first lookup without it, from the cached reply file. setData starts a
 * background thread that downloads missing videos, each into a .tmp file that is renamed only when
 * complete. getPendingItem returns the first item in list order that passes every check.
 * release(Activity) saves flagged items to prefs, and release() then deletes files in popupDir
 * that are no longer kept. Every method that touches the list is synchronized on the instance.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Md5Utils;
import com.SelneTix.tools.PreferenceHelper;
import com.SelneTix.tools.UuidFormatUtils;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.popupvideo.bean.PopupVideoData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.PathConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the promo popup videos the server sent (setData, or the cached reply file), downloads their videos
 * into {@link PathConfig#popupDir} and picks the item the splash shows: one within its time window, whose
 * video is on disk and which was not shown before (ids kept in the "popup_video" prefs).
 */
public class PopupVideoManager {
    private static final String TAG = "PopupVideoManager";
    private static final String PREF = "popup_video";

    /**
     * volatile makes the double-checked lock in getInstance hand other threads a fully constructed
     * instance.
     */
    private static volatile PopupVideoManager instance;

    private final List<PopupVideoData.PopupItem> items = new ArrayList<>();
    /**
     * Once true, loadCached does nothing, so cached items are never appended after server data.
     */
    private boolean loaded;
    /**
     * Last item saved by release(Activity); release() leaves its video out of the kept set, so
     * that file gets deleted.
     */
    private PopupVideoData.PopupItem shownItem;

    public static PopupVideoManager getInstance() {
        if (instance == null) {
            synchronized (PopupVideoManager.class) {
                if (instance == null) {
                    instance = new PopupVideoManager();
                }
            }
        }
        return instance;
    }

    /** New server data: replaces the items and fetches the videos not on disk yet. */
    public synchronized void setData(PopupVideoData data) {
        // Set before filling so a later lookup does not merge the cached reply into this data.
        loaded = true;
        items.clear();
        if (data != null && data.data != null && data.data.result != null) {
            items.addAll(data.data.result);
        }
        // Snapshot taken under the lock, so the download thread never iterates the list while it
        // changes.
        final List<PopupVideoData.PopupItem> toFetch = new ArrayList<>();
        for (PopupVideoData.PopupItem item : items) {
            if (isValid(item) && !new File(getVideoPath(item)).exists()) {
                toFetch.add(item);
            }
        }
        if (!toFetch.isEmpty()) {
            // One thread per call fetches its items one after another; download catches its own
            // failures, so one bad URL does not stop the rest.
            new Thread(() -> {
                for (PopupVideoData.PopupItem item : toFetch) {
                    download(item.video, getVideoPath(item));
                }
            }, TAG).start();
        }
    }

    public boolean canShow(Context context) {
        return getPendingItem(context) != null;
    }

    public PopupVideoData.PopupItem getPendingItem() {
        return getPendingItem(VideoApplication.getInstance());
    }

    /**
     * Fills the list from cache first when setData has not run yet.
     */
    private synchronized PopupVideoData.PopupItem getPendingItem(Context context) {
        loadCached();
        for (PopupVideoData.PopupItem item : items) {
            // Both the in-memory isShown flag and the persisted "shown_<id>" pref are checked, so
            // an item shown in an earlier run stays skipped.
            if (!item.isShown && isValid(item) && new File(getVideoPath(item)).exists()
                    && !PreferenceHelper.getBoolean(context, PREF, "shown_" + item.id, false)) {
                return item;
            }
        }
        return null;
    }

    /** True when the answer holds a list of popups. */
    public static boolean isValid(PopupVideoData data) {
        return data != null && data.data != null && data.data.result != null && !data.data.result.isEmpty();
    }

    /**
     * A time of zero or less means no bound; the start is inclusive and the end exclusive, e.g.
     * effect 1000 and expire 2000 give valid at now=1000 and invalid at now=2000.
     */
    public boolean isValid(PopupVideoData.PopupItem item) {
        if (item == null || TextUtils.isEmpty(item.video)) {
            return false;
        }
        long now = System.currentTimeMillis();
        return (item.effectTimeMs <= 0 || now >= item.effectTimeMs) && (item.expireTimeMs <= 0 || now < item.expireTimeMs);
    }

    public String getVideoPath(PopupVideoData.PopupItem item) {
        // The name is the MD5 of the URL, so the same URL maps to the same file across runs and
        // for items that share it.
        return PathConfig.popupDir + Md5Utils.md5(item.video) + ".mp4";
    }

    /** The popup screen is done: the item it showed is recorded so it is not shown again. */
    public synchronized void release(Activity activity) {
        // Every flagged item is saved; if several are flagged, shownItem ends as the last one in
        // list order.
        for (PopupVideoData.PopupItem item : items) {
            if (item.isShown) {
                shownItem = item;
                PreferenceHelper.putBoolean(activity, PREF, "shown_" + item.id, true);
            }
        }
    }

    /** Deletes the downloaded videos that no valid item uses any more. */
    public synchronized void release() {
        // Only names are kept, since they are compared against the names of files in popupDir; the
        // .tmp name keeps a running download's partial file.
        Set<String> keep = new HashSet<>();
        for (PopupVideoData.PopupItem item : items) {
            if (isValid(item) && item != shownItem) {
                keep.add(new File(getVideoPath(item)).getName());
                keep.add(new File(getVideoPath(item) + ".tmp").getName());
            }
        }
        // listFiles returns null when the folder is missing or unreadable.
        File[] files = new File(PathConfig.popupDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!keep.contains(file.getName())) {
                FileUtil.deleteFile(file.getAbsolutePath());
            }
        }
    }

    private void loadCached() {
        if (loaded) {
            return;
        }
        // Set before reading, so a missing or malformed file is read only once.
        loaded = true;
        String json = FileUtil.readFile(UuidFormatUtils.formatWithLanguage(PathConfig.popupVideoFileFormat));
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            PopupVideoData data = GsonUtil.getGson().fromJson(json, PopupVideoData.class);
            if (data != null && data.data != null && data.data.result != null) {
                items.addAll(data.data.result);
            }
        } catch (RuntimeException e) {
            // A parse failure is only logged; the list stays as it was.
            Log.w(TAG, "bad cached popup data", e);
        }
    }

    private static void download(String url, String path) {
        File out = new File(path);
        File tmp = new File(path + ".tmp");
        File dir = out.getParentFile();
        // The item is skipped when its folder cannot be created.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "download failed " + response.code() + " " + url);
                return;
            }
            // Bytes go to the .tmp file first, so the final name appears only after the whole body
            // is written.
            try (InputStream in = response.body().byteStream(); OutputStream os = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(out)) {
                // A failed rename removes the partial file; since the final file still does not
                // exist, the next setData fetches it again.
                tmp.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "download failed " + url, e);
            tmp.delete();
        }
    }
}
