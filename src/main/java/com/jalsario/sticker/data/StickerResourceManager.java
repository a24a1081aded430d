/*
 * Process-wide singleton that keeps a context, a working path, a scene and the list of stickers
 * kept for an export. clear hands the path to FileUtils.deletePath and empties the sticker list,
 * so it should run once those stickers and files are no longer needed.
 */
package com.jalsario.sticker.data;

import android.content.Context;
import android.text.TextUtils;

import app.assets.FileUtils;
import com.jalsario.sticker.visual.sticker.Sticker;
import scene.SceneType;

import java.util.ArrayList;
import java.util.List;

public class StickerResourceManager {
    private static StickerResourceManager instance;

    private Context context;

    private String path;

    private SceneType scene;

    /** The stickers kept for an export (StickerSaver). */
    private final List<Sticker> saveData = new ArrayList<>();


    private StickerResourceManager() {
    }

    /**
     * Lazy creation with a second null check inside the lock, so two threads racing on the first
     * call still end up with one instance.
     */
    public static StickerResourceManager getInstance() {
        if (null == instance) {
            synchronized (StickerResourceManager.class) {
                if (null == instance) {
                    instance = new StickerResourceManager();
                }
            }
        }
        return instance;
    }


    public String getPath() {
        return path;
    }

    /**
     * An empty or null path is never handed to FileUtils.deletePath; path and saveData are reset
     * either way.
     */
    public void clear() {
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deletePath(path);
        }
        path = null;
        saveData.clear();
    }


    /**
     * Keeps the application context, which lives as long as the process, instead of the context
     * passed in.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }


    public void setPath(String path) {
        this.path = path;
    }

    public void setScene(SceneType scene) {
        this.scene = scene;
    }

    /**
     * Returns the live list, so callers add and remove export stickers directly in this manager.
     */
    public List<Sticker> getSaveData() {
        return saveData;
    }
}
