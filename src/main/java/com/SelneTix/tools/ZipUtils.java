package com.SelneTix.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives from a file or an asset into a directory.
 */
public class ZipUtils {
    private static String TAG = "y";

    /**
     * Overwrites existing files. Returns false when the file cannot be opened or extraction fails.
     */
    public static boolean unzipFile(String zipFilePath, String destDir) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(zipFilePath);
            return unzipStream(inputStream, destDir, true);
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * destDir is the target directory, and overwrite decides whether existing files are overwritten. Returns
     * false if an IOException occurs, if any file cannot be created, or if closing fails.
     */
    private static boolean unzipStream(InputStream inputStream, String destDir, boolean overwrite) {
        ZipInputStream zipInputStream = null;
        boolean isSuccess;
        try {
            zipInputStream = new ZipInputStream(inputStream);
            // The trailing separator stops a sibling such as "/a/bc" from passing the startsWith
            // check for "/a/b".
            String destPath = new File(destDir).getCanonicalPath() + File.separator;
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                // Set on every pass so the value is assigned when the loop ends.
                isSuccess = true;
                if (nextEntry == null) {
                    break;
                }
                String entryName = nextEntry.getName();
                // skip entries that would be written outside the target directory
                if (!new File(destDir + File.separator + entryName).getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    // Directory entry names end with "/", and that last character is dropped here.
                    String substring = entryName.substring(0, entryName.length() - 1);
                    new File(destDir + File.separator + substring).mkdirs();
                    continue;
                }
                File file = new File(destDir + File.separator + entryName);
                // Parent directories are created only for files that do not exist yet.
                if (file.getParentFile() != null) {
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    } else if (!overwrite) {
                        // keep existing files unless overwriting is requested
                        continue;
                    }
                }
                try {
                    // Returns false without error for an existing file. The output stream below
                    // then truncates it.
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.logError(TAG, "createNewFile failed : " + e.getMessage());
                    return false;
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at the end of the current entry.
                byte[] buffer = new byte[1024];
                while (true) {
                    int readLength = zipInputStream.read(buffer);
                    if (readLength == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, readLength);
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
            }
        } catch (IOException e) {
            Logger.logError(TAG, e.getMessage());
            isSuccess = false;
        }
        // Closing the zip stream also closes the stream passed in. A close failure turns the
        // result into false.
        if (zipInputStream != null) {
            try {
                zipInputStream.close();
            } catch (IOException e) {
                Logger.logError(TAG, e.getMessage());
                return false;
            }
        }
        return isSuccess;
    }

    /**
     * Returns false when the asset cannot be opened.
     */
    public static boolean unzipAsset(String assetName, String destDir, boolean isCover) {
        InputStream inputStream = FileUtil.openAssetStream(assetName);
        if (inputStream == null) {
            return false;
        }
        return unzipStream(inputStream, destDir, isCover);
    }
}
