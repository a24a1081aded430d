/*
 * Downloads each item's content file into a per-type cache directory and tells a listener when a
 * download group finishes, for items of any type T. Subclasses give each item's URL and numeric
 * id, and the local name is the id plus the URL's extension, placed under the config's content
 * path for `type`. prefetch collects the items whose file is missing and turns them into a Mission
 * under a fresh UUID. It stores the item under that UUID and subscribes to EventBus, and a
 * DownloadResult carrying that key passes the item to the ItemReadyListener on the main thread.
 * setConfig must come before any path method, and release clears pending work and unsubscribes.
 */
package com.jalsario.extra.generalui.work;

import download.mission.Mission;
import download.mission.MissionEntity;

import uiconfig.ItemReadyListener;
import app.content.ContentConfig;

import app.api.StorageUtils;
import events.DownloadResult;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.SelneTix.tools.UuidFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseAssistant<T> implements DefaultLifecycleObserver {
    protected int type;  // 配置类型
    protected Context context;
    /**
     * Maps the UUID string of each started mission to the item it was started for; registerItem
     * creates it lazily and release empties it.
     */
    private Map<String, T> pendingItems;
    private ItemReadyListener<T> listener;
    private ContentConfig config;
    private boolean enabled;
    /**
     * Static, so one helper is shared by every instance and is built from the config of whichever
     * instance first calls getPromotionPath.
     */
    private static StorageUtils pathHelper;

    protected BaseAssistant(Context context) {
        this.context = context;
    }

    /**
     * Turns a URL-to-file map into one group download: each entry becomes a MissionEntity of URL,
     * parent directory and file name, all under one fresh UUID that is also the item's key in
     * pendingItems. An empty map returns before any UUID or registration, so that item is never
     * reported ready.
     */
    private void cacheFiles(Map<String, File> cureFiles, T item) {
        if (cureFiles.size() <= 0) return;
        List<MissionEntity> fileEntries = new ArrayList<>();
        for (String url : cureFiles.keySet()) {
            File cacheFile = cureFiles.get(url);
            // A file with no parent directory gives no target folder, so it is dropped.
            if (cacheFile == null || cacheFile.getParent() == null) continue;
            fileEntries.add(new MissionEntity(url, cacheFile.getParent(), cacheFile.getName()));
        }
        UUID uuid = UuidFormatUtils.randomUuid();
        Mission request = new Mission(uuid.toString(), 2, 512);
        // Registering before the download starts lets a result event for this UUID find its item.
        registerItem(item, uuid.toString());
        request.setUuid(uuid);
        if (request.isRunning()) return;
        // Subscribing here lets onDLTransactionFinish receive results, and the check keeps
        // repeated calls from registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        request.createGroupTask(fileEntries, 100).start();
    }

    protected void registerItem(T item, String uuid) {
        if (pendingItems == null) pendingItems = new HashMap<>();
        pendingItems.put(uuid, item);
    }

    /**
     * In sequential mode every item's missing file goes into one mission registered under
     * items.get(0) alone, so the list must be non-empty and only the first item reaches the
     * listener. Otherwise each item gets its own mission.
     */
    public void prefetch(List<T> items, boolean sequential) {
        if (sequential) {
            cacheFiles(collectMissingFiles(items), items.get(0));
        } else {
            for (T item : items) {
                cacheFiles(collectMissingFile(item), item);
            }
        }
    }

    public String getCacheDir() {
        return getConfig().getContentPath(type);
    }

    /**
     * The cache directory and the name are joined with no separator added, so getContentPath must
     * supply the trailing one.
     */
    public String getFilePath(T item) {
        return getCacheDir() + getFileName(item);
    }

    public String getCoverPath(T item) {
        return getCacheDir() + getCoverName(item);
    }

    public Context getContext() {
        return context;
    }

    public String getCoverName(T item) {
        // An empty URL yields "", which makes getCoverPath equal to the bare cache directory.
        if (TextUtils.isEmpty(getUrl(item))) return "";
        return getItemId(item) + "_cover.jpg";
    }

    /**
     * 检索缺失的文件
     */
    protected Map<String, File> collectMissingFile(T item) {
        Map<String, File> files = new HashMap<>();
        if (item == null) return files;
        // 检测文件是否有效
        if (TextUtils.isEmpty(getUrl(item))) return files;
        // 检测文件是否存在于本地
        File cacheFile = new File(getFilePath(item));
        if (!cacheFile.exists()) {
            files.put(getUrl(item), cacheFile);
        }
        return files;
    }

    /**
     * Results are keyed by URL, so items sharing a URL collapse to one entry, with the later
     * item's file winning.
     */
    protected Map<String, File> collectMissingFiles(List<T> items) {
        Map<String, File> cureFiles = new HashMap<>();
        for (T item : items) {
            Map<String, File> missingFiles = collectMissingFile(item);
            if (missingFiles == null || missingFiles.isEmpty()) continue;
            cureFiles.putAll(missingFiles);
        }
        return cureFiles;
    }

    public String getFileName(T item) {
        String url = getUrl(item);
        if (TextUtils.isEmpty(url)) return "";
        // The extension keeps its dot, so url ".../a.png" with id 7 gives "7.png". A last path
        // segment with no dot gives no extension.
        String segment = Uri.parse(url).getLastPathSegment();
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        String fileType = dot < 0 ? "" : segment.substring(dot);
        return getItemId(item) + fileType;
    }

    protected abstract String getUrl(T item);

    protected abstract int getItemId(T item);

    /**
     * Throws until setConfig has been called; every path method goes through here.
     */
    public ContentConfig getConfig() {
        if (config == null)
            throw new RuntimeException("generalUIConfig must be initialized.");
        return config;
    }

    protected String getPromotionPath() {
        if (pathHelper == null) {
            pathHelper = new StorageUtils(getConfig().getApplication());
        }
        // Types 1, 2 and 3 pick the banner, popular tools and splash text files; any other type
        // gives "".
        if (1 == type) {
            return pathHelper.buildFilePath("/opendir/content/%s/promotion_banner.txt");
        } else if (2 == type) {
            return pathHelper.buildFilePath("/opendir/content/%s/promotion_popular_tools.txt");
        } else if (3 == type) {
            return pathHelper.buildFilePath("/opendir/content/%s/promotion_splash.txt");
        } else {
            return "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult job) {
        // An event with no key can't match any pending mission.
        if (job == null || TextUtils.isEmpty(job.key)) return;
        // 判断pendingItems是否已完成，如果完成更新状态
        if (pendingItems != null && pendingItems.containsKey(job.key)) {
            T item = pendingItems.get(job.key);
            if (item != null && listener != null) {
                listener.onItemReady(item);
            }
        }
    }


    public boolean isAvailable(T item) {
        // 检测文件是否有效
        String url = getUrl(item);
        if (TextUtils.isEmpty(url))
            return false;
        // A URL not starting with "http" counts as available without a local file check, e.g.
        // "assets/a.png" returns true.
        if (!url.startsWith("http")) {
            return true;
        }
        // 检测文件是否存在于本地
        File cacheFile = new File(getFilePath(item));
        return cacheFile.exists();
    }

    protected boolean containsPath(List<T> items, String path) {
        if (items == null)
            return false;
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            // Substring match: a file counts as used when its absolute path appears inside some
            // item's built path.
            if (getFilePath(item).contains(path))
                return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears pending missions so that later results find no item, then unsubscribes from EventBus.
     */
    public void release() {
        if (pendingItems != null) pendingItems.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Deletes every file in the cache directory that no item in itemList maps to. With a null list
     * containsPath is always false, so every file is deleted. Exceptions are printed and
     * swallowed.
     */
    public void deleteUnusedFiles(List<T> itemList) {
        try {
            File cacheDirFile = new File(getCacheDir());
            if (cacheDirFile.exists()) {
                File[] files = cacheDirFile.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory.
                if (files == null || files.length <= 0)
                    return;
                for (File f : files) {
                    if (!containsPath(itemList, f.getAbsolutePath())) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ItemReadyListener<T> listener) {
        this.listener = listener;
    }

    public void setConfig(ContentConfig config) {
        this.config = config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
