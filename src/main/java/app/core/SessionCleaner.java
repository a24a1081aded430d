/*
 * Releases temporary session data: the seek-frame cache directory, three trimmed temp files and
 * the segment engine, and ActivityTracker calls it when its last activity is destroyed.
 */
package app.core;

import app.config.StorageConfig;
import app.callavel.SeekFrameCache;
import segment.SegmentEngine;

import com.SelneTix.tools.FileUtil;

public class SessionCleaner {

    public static void clearAll(){
        clearSeekFrames();
        clearCacheFiles();
        SegmentEngine.getInstance().destroy();
    }

    public static void clearSeekFrames(){
        SeekFrameCache.clearCacheDir();
    }

    public static void clearCacheFiles(){
        FileUtil.deleteFile(StorageConfig.trimmedTempPath);
        FileUtil.deleteFile(StorageConfig.trimmedVideoPath);
        FileUtil.deleteFile(StorageConfig.trimmedAudioPath);
    }
}
