/*
 * Static file helpers built on java.io: copying a directory's top-level files, copying one file,
 * deleting a tree, reading or writing a whole file as bytes, and making ids. copyFile,
 * readFileBytes and writeFileBytes catch their own exceptions, print the stack trace and report
 * failure through false or null rather than throwing. deleteRecursively ignores the results of
 * File.delete.
 */
package app.callavel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUtils {

    private final static AtomicInteger counter = new AtomicInteger(1);

    public static boolean copyDirectory(String fromDir, String toDir) {
        File from = new File(fromDir);
        if(!from.exists()) return false;

        File to = new File(toDir);
        if(!to.exists()) to.mkdirs();

        // Only plain files directly inside fromDir are copied, and subdirectories are skipped. The
        // result of each copyFile is not checked, so true means only that fromDir existed.
        for(File item:from.listFiles()) {
            if(!item.isDirectory()) {
                copyFile(item.getAbsolutePath(), toDir + "/" +  item.getName());
            }
        }

        return true;
    }

    /**
     * 功能：Java实现文件拷贝
     * @param fromFile 拷贝来源文件
     * @param toFile 拷贝全路径 (包括文件名)
     */
    public static boolean copyFile(String fromFile, String toFile) {
        File source = new File(fromFile);
        if(!source.exists() || !source.isFile() || !source.canRead()) {
            return false;
        }

        //要复制的文件目录
        try (FileInputStream fosfrom = new FileInputStream(fromFile);
            //要粘贴的文件目录
            FileOutputStream fosto = new FileOutputStream(toFile)) {
            // Copies in 1024-byte chunks. read returns the count it actually read, so only c bytes
            // of each chunk are written.
            byte[] bt = new byte[1024];
            //读取输入流中的字节写入输出流

            int c;
            while ( (c = fosfrom.read(bt)) != -1) {
                fosto.write(bt, 0, c);
            }
            //关闭输入流
            fosfrom.close();
            //输出流刷新操作
            fosto.flush();
            //关闭输出流
            fosto.close();

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**  描述：删除文件(夹). */
    public static void deleteRecursively(File f) {
        // 判断文件(夹)是否存在，如果不存，则直接return;
        if (!f.exists()) {
            return;
        }

        // 判断是否为文件.
        if (f.isFile()) {
            f.delete();
            return;
        }

        // 去的子(文件/目录)列表.
        File[] files = f.listFiles();

        // 如果不存在内容则删除后return.
        if (files==null || files.length==0) {
            f.delete();
            return;
        }

        // 如果目录存在内容,则遍历.递归.
        for (File ff : files) {
            if (ff.isFile()) {
                ff.delete();
            }
            else {
                // Subdirectories recurse so they are emptied first. A directory is deleted only
                // after its children, since File.delete fails on a non-empty directory.
                deleteRecursively(ff);
            }
        }
        f.delete();
    }

    public static String generateUniqueId() {
        // Appends the shared counter to a random UUID string: a UUID followed by 1, then a UUID
        // followed by 2 on the next call, and so on.
        return UUID.randomUUID().toString() + counter.getAndIncrement();
    }

    public static byte[] readFileBytes(String path) {
        try {
            File file = new File(path);
            long length = file.length();
            // The array is sized from file.length, so a file larger than Integer.MAX_VALUE bytes
            // cannot fit and gives null.
            if (length > Integer.MAX_VALUE) {
                System.out.println("file too big...");
                return null;
            }
            try (FileInputStream fi = new FileInputStream(file)) {
                byte[] buffer = new byte[(int) length];
                int offset = 0;
                int numRead = 0;
                // read may return fewer bytes than requested, so the loop keeps filling from
                // offset until the buffer is full or read returns -1 at end of stream.
                while (offset < buffer.length
                        && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
                    offset += numRead;
                }
                return buffer;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public static boolean writeFileBytes(byte[] buffer, String path, String name) {
        boolean result = false;
        OutputStream os = null;
        try
        {
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            // path and name are joined without a separator, so path must end in a slash: dir/ plus
            // a.bin gives dir/a.bin.
            os = new FileOutputStream(path + name);
            os.write(buffer, 0, buffer.length);
            os.flush();
            result = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

}
