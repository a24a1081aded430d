/*
 * Downloads one byte range of a file and can resume from saved progress. Each task reads its
 * (start, end) slot from a memory-mapped record file shared by the tasks. It requests that range
 * over HTTPS and writes the received bytes at matching offsets in the target file, mapping a
 * region for each read. Progress goes back into the slot about every 50 KiB, and the ChunkCallback
 * hears start, progress, blocked and error events.
 */
package download;

import android.text.TextUtils;

import callback.ChunkCallback;
import model.DownloadConfig;
import model.DownloadError;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import javax.net.ssl.HttpsURLConnection;

public class ChunkTask extends AbstractDownloadTask implements Runnable {

    /** The one OkHttpClient shared by the plain OkHttp downloads and uploads (app.ai.network). */
    public static final AtomicReference<OkHttpClient> client = new AtomicReference<>(new OkHttpClient());

    private int threadIndex;
    private String url;
    private String fileName;
    private String dir;
    private ChunkCallback listener;
    /**
     * Volatile so that a cancel() from another thread is seen by the read loop in run().
     */
    private volatile boolean cancelled;

    public ChunkTask(int index, String url, String dir, String fileName,
                     DownloadConfig policy, ChunkCallback listener) {
        super(policy);
        this.threadIndex = index;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        boolean hasListener = listener != null;
        // Missing parameters are reported as error code 4 before any file is opened.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            if (hasListener) listener.onChunkError(threadIndex, new DownloadError(
                    4, "thread params is invalid!!"));
            return;
        }

        RandomAccessFile raf = null;
        InputStream inputStream = null;
        FileChannel channel = null;
        RandomAccessFile record = null;
        FileChannel recordChannel = null;
        HttpURLConnection conn = null;
        boolean failed = false;
        try {
            URL url = new URL(this.url);
            record = RecordFile.createRecordFile(dir, fileName);
            recordChannel = record.getChannel();
            // Record file holds a (start, end) pair of longs per thread
            ByteBuffer buffer = recordChannel.map(FileChannel.MapMode.READ_WRITE, 0, 48);
            // Slots are 1-based and 16 bytes each: index 1 reads its longs at offsets 0 and 8, and
            // index 2 reads them at 16 and 24.
            int skip = (threadIndex - 1) * 16;
            long oldStart = buffer.getLong(skip);
            long end = buffer.getLong(skip + 8);
            long start = oldStart;
            // A non-positive index, a start past end or a negative start means the slot cannot be
            // used.
            if (threadIndex <= 0 || start > end || start <= -1) {
                if (hasListener) listener.onChunkError(threadIndex, new DownloadError(
                        4,
                        "thread info error!!!，index = " + threadIndex
                                + ", start = " + start + ",end = " + end));
                return;
            }
            // A start equal to end means the chunk finished earlier, so full progress is reported
            // without connecting.
            if (start == end) {
                if (hasListener) listener.onChunkProgress(threadIndex, end, end);
                return;
            }
            if (hasListener) listener.onChunkStart(threadIndex);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // end is exclusive while an HTTP range is inclusive, so start 0 and end 100 request
            // bytes=0-99.
            conn.addRequestProperty("Range", "bytes=" + start + "-" + (end - 1));
            inputStream = conn.getInputStream();
            raf = new RandomAccessFile(new File(dir, FileUtils.withP365Suffix(fileName)), "rw");
            channel = raf.getChannel();
            byte[] buf = new byte[1024 * 2];
            int length = -1;
            while ((length = inputStream.read(buf)) != -1) { // 循环读取
                // Cancellation is noticed only after a read returns. The slot then still holds the
                // last checkpoint, not the current start.
                if (cancelled) {
                    if (hasListener) listener.onChunkBlocked(threadIndex, start, end);
                    return;
                }
                ByteBuffer byteBuf = channel.map(FileChannel.MapMode.READ_WRITE,
                        start, length);
                start += length;
                // Saves a checkpoint only after more than 51200 bytes since the last save, which
                // limits writes to the record file.
                if (start - oldStart > 50 * 1024) {
                    Logger.log("multiDL-thread",
                            "thread " + threadIndex + ",进度, start = " + start + ",old = " + oldStart);
                    if (hasListener && start < end)
                        listener.onChunkProgress(threadIndex, start, end);
                    buffer.putLong(skip, start);
                    oldStart = start;
                }
                byteBuf.put(buf, 0, length);
            }
            // Saves the final position so that a later run resumes where the stream stopped.
            buffer.putLong(skip, start);

            // A stream that ends before end counts as a failure. Reaching end reports full
            // progress.
            if (start < end) failed = true;
            else if (hasListener) listener.onChunkProgress(threadIndex, end, end);
        } catch (Exception e) {
            failed = true;
        } finally {
            try {
                if (conn != null) conn.disconnect();
                FileUtils.closeQuietly(raf);
                FileUtils.closeQuietly(inputStream);
                FileUtils.closeQuietly(channel);
                FileUtils.closeQuietly(record);
                FileUtils.closeQuietly(recordChannel);
            } catch (Exception e) {
                // A failure while closing also marks the chunk as failed, so a single error with
                // code 4 is reported below.
                failed = true;
            }
            if (failed && hasListener) listener.onChunkError(threadIndex, new DownloadError(4));
        }
    }
}
