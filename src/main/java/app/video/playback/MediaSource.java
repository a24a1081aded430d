/*
 * Opens a media path for a MediaExtractor in one of three ways, chosen by sourceType: a direct
 * path (0), an app asset (1), or a file or content URI (2). The asset descriptor is opened lazily
 * and cached in a field, so setDataSource and openDescriptor share one handle until close() drops
 * it. Failures are printed and turned into a false result or a null descriptor instead of being
 * thrown.
 */
package app.video.playback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.os.ParcelFileDescriptor;

import app.assets.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaSource {
    public String path;
    public int sourceType;
    private AssetFileDescriptor descriptor;
    public int track = -1;

    public MediaSource(String path, int sourceType) {
        this.path = path;
        this.sourceType = sourceType;
    }

    /**
     * Returns false when no descriptor can be opened or when the extractor throws IOException.
     * Other runtime exceptions from the extractor are not caught here and reach the caller.
     */
    public boolean setDataSource(Context context, MediaExtractor mediaExtractor) {
        boolean ok = true;
        try {
            if (0 == sourceType) {
                mediaExtractor.setDataSource(path);
            } else {
                AssetFileDescriptor fileDescriptor = openDescriptor(context);
                // With no descriptor the extractor gets no data source, and the method returns
                // false.
                if (null != fileDescriptor) {
                    mediaExtractor.setDataSource(fileDescriptor.getFileDescriptor(),
                            fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                } else {
                    ok = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Nulling the field lets a later openDescriptor open a fresh handle, and a second close does
     * nothing.
     */
    public void close() {
        if (null != descriptor) {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            descriptor = null;
        }
    }

    /**
     * Returns the cached descriptor if one is open. For type 2, an existing file is opened
     * read-only. Otherwise, unless the path contains the app's package name, the path is mapped to
     * a media URI and opened through the content resolver. Type 0, any other type, or any thrown
     * error leaves the result null.
     */
    public AssetFileDescriptor openDescriptor(Context context) {
        if (null == descriptor) {
            try {
                if (2 == sourceType) {
                    if (FileUtils.fileExists(path)) {
                        ParcelFileDescriptor parcelDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                        // Offset 0 and the file's stat size make the descriptor cover the whole
                        // file.
                        descriptor = new AssetFileDescriptor(parcelDescriptor, 0, parcelDescriptor.getStatSize());
                    } else if (!path.contains(context.getPackageName())) {
                        descriptor = context.getContentResolver().openAssetFileDescriptor(FileUtils.getMediaUri(path), "r");
                    }
                } else if (1 == sourceType) {
                    descriptor = context.getAssets().openFd(path);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return descriptor;
    }
}
