/*
 * Writes a photo session's result images to files under the app cache directory on one background
 * thread, and deletes them per face. saveResultImg marks an image as pending and queues the write.
 * When the write ends, whether it succeeded or not, the task drops the mark and passes the image
 * to the owner's recycleImage; isExistRawImg reports the mark in the meantime. The executor has a
 * single thread, so queued writes and asynchronous deletes run in the order they were submitted.
 * After destroy, saves and asynchronous deletes do nothing.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.session.MakeupImgRecyclerDelegate;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a photo session's result images on disk, one file per face, style and set of other faces,
 * written on a background thread. An image stays held by the cache until its file is written.
 */
public class APLResultImageDiskCache {

    /** Gets a cached result image (null when there is none) for a face and style. */
    public interface RIDCRsltImgCallback {
        void completion(int faceSessionIdentity, APLMakeupAppProvide.APLStyleIdentity styleIdentity,
                        APLMakeupPublic.APLProcessResultType resultType, RawImage resultImage);
    }

    private static final String DIR_NAME = "AplRsltImgCache";

    /**
     * Weak, so the cache does not keep its owner alive; once the owner is gone, finished images
     * are passed nowhere.
     */
    private WeakReference<MakeupImgRecyclerDelegate> m_owner;
    /**
     * Synchronized because the calling thread adds images and the executor thread removes them.
     */
    private final Set<RawImage> m_pendingImages = Collections.synchronizedSet(new HashSet<>());
    /**
     * One thread, so file writes and deletions never overlap and keep submission order; destroy
     * sets it to null.
     */
    private ExecutorService m_executor = Executors.newSingleThreadExecutor();

    private APLResultImageDiskCache() {
    }

    public static APLResultImageDiskCache createWith(MakeupImgRecyclerDelegate owner) {
        APLResultImageDiskCache cache = new APLResultImageDiskCache();
        cache.m_owner = new WeakReference<>(owner);
        return cache;
    }

    private static File cacheDir() {
        StringBuilder base = APLDiskDataCache.getCacheDirPath();
        if (base == null) {
            return null;
        }
        File dir = new File(base.toString(), DIR_NAME);
        // Null when there is no context or the directory cannot be made; writes and deletes are
        // then skipped.
        return (dir.isDirectory() || dir.mkdirs()) ? dir : null;
    }

    private static String filePrefix(int faceSessionId) {
        // Every file of a face starts with this prefix, which is how deleteFiles finds them; for
        // example, face 3 gives "3_".
        return faceSessionId + "_";
    }

    private static File fileFor(File dir, int faceSessionId, APLMakeupAppProvide.APLStyleIdentity styleIdentity, int[] otherFaceSessionIds) {
        // Cloned before sorting so the caller's array is untouched, and sorted so the same faces
        // in any order give the same name.
        int[] others = otherFaceSessionIds != null ? otherFaceSessionIds.clone() : new int[0];
        Arrays.sort(others);
        int style = styleIdentity != null ? styleIdentity.hashCode() : 0;
        // For example, face 3, a style whose hashCode is 255 and others {5, 2}: sorted to {2, 5},
        // these hash to 31*(31+2)+5 = 1028, so the file is "3_ff_1028.raw".
        return new File(dir, filePrefix(faceSessionId) + Integer.toHexString(style) + "_" + Arrays.hashCode(others) + ".raw");
    }

    /** Whether the image is held by the cache (still being written). */
    public boolean isExistRawImg(RawImage image) {
        return image != null && m_pendingImages.contains(image);
    }

    /** Writes the result image of a face and style (width, height, format, orientation, pixels). */
    public void saveResultImg(final int faceSessionId, final APLMakeupAppProvide.APLStyleIdentity styleIdentity,
                              final int[] otherFaceSessionIds, final RawImage image) {
        if (image == null || m_executor == null) {
            return;
        }
        // Marked before queueing, so isExistRawImg is already true when this method returns.
        m_pendingImages.add(image);
        m_executor.execute(() -> {
            try {
                File dir = cacheDir();
                byte[] data = image.imageData();
                if (dir != null && data != null) {
                    // A header of four big-endian ints (16 bytes) comes before the raw pixel
                    // bytes; try-with-resources closes the file even when a write throws.
                    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
                            fileFor(dir, faceSessionId, styleIdentity, otherFaceSessionIds)))) {
                        out.writeInt(image.imageWidth());
                        out.writeInt(image.imageHeight());
                        out.writeInt(image.imageFormat());
                        out.writeInt(image.getOrientation());
                        out.write(data);
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; the caller is not told.
                e.printStackTrace();
            } finally {
                // Runs whether the write succeeded, failed or was skipped for lack of a directory
                // or data, so the image is unmarked and offered for recycling in each case.
                m_pendingImages.remove(image);
                MakeupImgRecyclerDelegate owner = m_owner.get();
                if (owner != null) {
                    owner.recycleImage(image);
                }
            }
        });
    }

    private static void deleteFiles(int faceSessionId, int[] keepOtherIds) {
        File dir = cacheDir();
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(filePrefix(faceSessionId))) {
                // The result of delete is ignored, so a file that cannot be removed stays.
                f.delete();
            }
        }
    }

    /** Deletes the face's files on the background thread. */
    public void asyncDeleteCacheFiles(final int faceSessionId, final int[] otherFaceSessionIds) {
        if (m_executor != null) {
            // Queued behind any writes already submitted, so a face's queued files are written
            // before they are deleted.
            m_executor.execute(() -> deleteFiles(faceSessionId, otherFaceSessionIds));
        }
    }

    /** Deletes the faces' files now. */
    public void syncRemoveCacheFiles(int[] faceSessionIds) {
        // Runs on the calling thread, not the executor, so it does not wait for queued writes.
        if (faceSessionIds == null) {
            return;
        }
        for (int id : faceSessionIds) {
            deleteFiles(id, null);
        }
    }

    public void destroy() {
        if (m_executor != null) {
            // shutdown lets queued writes and deletes finish but refuses new ones; nulling the
            // field makes later calls return early.
            m_executor.shutdown();
            m_executor = null;
        }
        // Clears the marks now, so isExistRawImg turns false even for images whose writes are
        // still queued.
        m_pendingImages.clear();
    }
}
