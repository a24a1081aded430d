/*
 * Helpers for the ".p365" partial-download file: closing streams while swallowing checked
 * exceptions, adding the suffix, checking that the file exists, and renaming it to its plain name
 * when done.
 */
package download;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;

public class FileUtils {
    static final String P365_SUFFIX = ".p365";
    /**
     * RuntimeExceptions from close propagate; only checked exceptions are dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds the suffix at most once: "a.zip" becomes "a.zip.p365" and "a.p365" stays as is; null or
     * empty gives "".
     */
    public static String withP365Suffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (!fileName.endsWith(P365_SUFFIX)) {
            return fileName + P365_SUFFIX;
        }
        return fileName;
    }

    /**
     * Creates the directory if it is missing; returns false if it cannot be created or if the path
     * is a plain file.
     */
    public static boolean p365Exists(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            boolean newFolder = dir.mkdirs();
            if (!newFolder) {
                return false;
            }
        } else if (!dir.isDirectory()) {
            return false;
        }
        String endWithSuffixFileName = withP365Suffix(fileName);
        File file = new File(dir, endWithSuffixFileName);
        return file.exists();
    }


    /**
     * 尝试重命名，添加了.p365后缀的文件, 去掉.p365后缀
     *
     * @return true 代表重命名成功
     * false 代表重命名失败
     */
    public static boolean renameP365(String filePath, String fileName) {
        //这两个if判断是为了dir有效，因为file有效下边自动解决了，file无效最终还是false
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File dir = new File(filePath);
        if (!dir.exists()) {
            return false;
        }

        String endWithSuffixName = withP365Suffix(fileName);
        if (TextUtils.isEmpty(endWithSuffixName)) {
            return false;
        }
        File waitToReNameFile = new File(dir, endWithSuffixName);
        if (!waitToReNameFile.exists()) {
            return false;
        }
        // The new name is fileName exactly as given, with no suffix stripped.
        File afterRename = new File(dir, fileName);
        return waitToReNameFile.renameTo(afterRename);
    }

}
