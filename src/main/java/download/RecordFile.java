/*
 * Manages the ".r365" record file next to the download: three 16-byte slots, each holding a
 * chunk's start and end. It is kept at a fixed 48 bytes and deleted when the download completes or
 * fails.
 */
package download;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecordFile {
    static final String RECORD_SUFFIX = ".r365";

    /**
     * 创建状态保存文件
     *
     * @throws IOException 文件错误时抛出
     */
    public static RandomAccessFile createRecordFile(String path, String fileName) throws IOException {
        File file = new File(path);
        fileName = withRecordSuffix(fileName);
        File saveFile = new File(file, fileName);
        RandomAccessFile rndFile = new RandomAccessFile(saveFile, "rw");
        // setLength keeps existing bytes up to 48, so recorded slots survive for resume; a longer
        // file is cut to 48 bytes.
        rndFile.setLength(16 * 3);
        return rndFile;
    }

    /**
     * 删除状态保存文件
     *
     * @return true 代表删除成功
     */
    public static boolean deleteRecordFile(String path, String fileName) {
        File file = new File(path);
        fileName = withRecordSuffix(fileName);
        File saveFile = new File(file, fileName);
        // Returns false when the file is absent or cannot be deleted.
        return saveFile.delete();
    }

    private static String withRecordSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (!fileName.endsWith(RECORD_SUFFIX)) {
            return fileName + RECORD_SUFFIX;
        }
        return fileName;
    }

}
