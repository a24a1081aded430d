/*
 * Downloads one URL into a ".p365" file in up to three parallel chunks, then renames it. run
 * probes the URL with a HEAD request and sizes the target file. It then either reads chunk
 * positions from a 48-byte record file to resume, or splits the length afresh, and hands each
 * ChunkTask to DownloadDispatcher. Chunks report back through the ChunkCallback methods, which
 * move the shared DownloadState through its codes and forward events to the listener. The state
 * must exist, through getState or setState, before run, or run stops with a configuration error.
 */
package download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import callback.ChunkCallback;
import callback.DownloadListener;
import dispatch.DownloadDispatcher;
import env.Environment;
import env.NetworkStatus;
import info.TaskInfo;
import model.DownloadConfig;
import model.DownloadError;
import model.DownloadProgress;
import model.DownloadState;

public class DownloadTask extends AbstractDownloadTask implements Runnable, ChunkCallback {

    /**
     * Supplies the URL, directory and file name, and, once the HEAD probe succeeds, the content
     * length used for sizing and splitting.
     */
    private TaskInfo taskInfo;
    private DownloadConfig config;
    /**
     * Created lazily by getState or setState; the constructor leaves it null.
     */
    private DownloadState state;
    /**
     * Rebuilt by allocateChunks or resumeChunks and read by onChunkProgress; it stays null until
     * one of them runs, so chunk progress arriving before that is dropped.
     */
    private DownloadProgress progress;
    /**
     * Keyed by the 1-based chunk index, which also picks the chunk's 16-byte slot in the record
     * file.
     */
    private ConcurrentHashMap<Integer, ChunkTask> chunkTasks = new ConcurrentHashMap<>();
    private DownloadListener listener;
    /**
     * Overwritten only on the allocate path; on resume it keeps its earlier value, which starts as
     * true.
     */
    private boolean rangeSupported = true;
    public DownloadTask(@NonNull TaskInfo taskInfo, DownloadConfig config) {
        super(config);
        this.taskInfo = taskInfo;
        this.config = config;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean hasListener = listener != null;
        // Checks run in order: task info first, then config and state, so the error carries
        // "unknown url" only when the URL itself is missing.
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.getUrl())) {
            // 11：错误状态
            if (state != null) {
                state.setState(11);
            }
            if (hasListener) {
                String errorUrl = "unknown url";
                // 1：任务配置错误
                listener.onError(errorUrl, new DownloadError(1, "task info == NULL !!!"));
            }
            return;
        }

        String url = taskInfo.getUrl();
        if (config == null || state == null) {
            if (state != null) {
                state.setState(11);
            }
            if (hasListener) {
                listener.onError(url, new DownloadError(1, "task setting error!!"));
            }
            return;
        }

        // 4：准备状态
        state.setState(4);
        if (hasListener) {
            listener.onPrepare(url);
        }
        //4、确认url可以下载-check url info
        HttpsURLConnection conn = null;
        boolean serverSupportsRanges;
        boolean reallocate;
        try {
            URL u = new URL(url);
            // A URL whose connection is not HTTPS fails this cast and ends in the catch as error
            // 2.
            conn = (HttpsURLConnection) u.openConnection();
            conn.setRequestMethod("HEAD");
            // With redirects off, a 3xx reply fails the success check below and is reported as a
            // network error.
            conn.setInstanceFollowRedirects(false);
            final int connectTimeout = 20000;
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(connectTimeout);
            int code = conn.getResponseCode();
            if (!HttpHeaders.isSuccessCode(code)) {
                if (state != null) {
                    state.setState(11);
                }
                if (hasListener) {
                    String error = "Network error, response code = " + code;
                    // 3：网络错误
                    listener.onError(url, new DownloadError(3, error));
                }
                return;
            }

            // A missing or unparsable length comes back as -1 and is refused here, since the chunk
            // split needs a positive size.
            long contentLength = HttpHeaders.getContentLength(conn);
            if (contentLength <= 0) {
                if (state != null) {
                    state.setState(11);
                }
                if (hasListener) {
                    String error = "Cant get content length from server, response code = " + code;
                    listener.onError(url, new DownloadError(3, error));
                }
                return;
            }

            taskInfo.setLength(contentLength);
            //serverSupportsRanges：服务器是否支持分段下载
            //reallocate：为true时重新分配分块，否则按记录续传
            // 若文件存在并且东西没变化，则代表续传
            serverSupportsRanges = HttpHeaders.supportsRanges(conn);
            boolean exists = FileUtils.p365Exists(taskInfo.getPath(), taskInfo.getFileName());
            boolean unchanged = !getNetworkStatus().isChanged(taskInfo);
            // Chunks are re-split when the partial .p365 file is gone or NetworkStatus reports the
            // task as changed; otherwise the record file may be used to resume.
            reallocate = !exists || !unchanged;

        } catch (Exception e) {
            if (state != null) {
                state.setState(11);
            }
            if (hasListener) {
                // 2：检查url信息出错
                listener.onError(url, new DownloadError(2, "Exception happen when check url info!!"));
            }
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        //5、原始文件创建
        boolean isOk = createTargetFile();
        if (!isOk) {
            return;
        }
        //6、record file处理
        prepareChunks(serverSupportsRanges, reallocate);


    }

    /**
     * Cancels through the dispatcher but leaves the map intact, so configurePolicy and
     * submitChunks still see the same tasks.
     */
    public void stopChunks() {
        if (chunkTasks != null && !chunkTasks.isEmpty()) {
            for (ChunkTask task : chunkTasks.values()) {
                DownloadDispatcher.getInstance().cancel(task);
            }
        }
    }

    @Override
    public void configurePolicy(int minThreads, int maxThreads) {
        super.configurePolicy(minThreads, maxThreads);
        if (chunkTasks != null && !chunkTasks.isEmpty()) {
            for (ChunkTask task : chunkTasks.values()) {
                // Each chunk gets a fresh ascending order number, in the map's iteration order,
                // before its thread limits change.
                task.setOrder(IdGenerator.getInstance().nextId());
                task.configurePolicy(minThreads, maxThreads);
            }
        }
    }

    /**
     * Creates the state in code 1 on first use, so callers never get null.
     */
    public DownloadState getState() {
        if (state == null) {
            // 1：初始状态
            state = new DownloadState(1);
        }
        return state;
    }

    public void setState(int state) {
        if (this.state == null) {
            this.state = new DownloadState(1);
        }
        this.state.setState(state);
    }

    /**
     * Reads the record file to choose between a fresh split and a resume. A slot counts as alive
     * when its end value, at byte 8 of the slot, is positive. Example: slot ends 4194304, 0, 0
     * give alive = [1]. An IOException here sets state 11 and reports error 5.
     */
    private void prepareChunks(boolean serverSupportsRanges, boolean reallocate) {
        RandomAccessFile rndFile = null;
        FileChannel channel = null;
        try {
            rndFile = RecordFile.createRecordFile(taskInfo.getPath(), taskInfo.getFileName());
            channel = rndFile.getChannel();
            // Maps the whole 48-byte record so allocateChunks can write into it while the file is
            // still open.
            MappedByteBuffer rbBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, 16 * 3);
            List<Integer> alive = new ArrayList<>();
            for (int n = 0; n < 3; n++) {
                long bytes = rbBuffer.getLong(n * 16 + 8);
                if (bytes > 0) {
                    alive.add(n + 1);
                }
            }

            if (chunkTasks != null) {
                // Cleared on both paths so tasks from an earlier run are not submitted again.
                chunkTasks.clear();
            }
            int num = alive.size();
            // Resume happens only when slots are alive, nothing changed, and either the server
            // supports ranges or just one slot is alive. Example: three alive slots without range
            // support force a new single-chunk split.
            if (((!serverSupportsRanges && num > 1) || reallocate) || num <= 0) {
                rangeSupported = serverSupportsRanges;
                allocateChunks(rbBuffer);
            } else {
                resumeChunks(alive);
            }
        } catch (IOException e) {
            if (state != null) {
                state.setState(11);
            }
            if (listener != null) {
                // 5：文件读写错误
                listener.onError(taskInfo.getUrl(), new DownloadError(5, "cant create recorder file: io exception happen!!"));
            }
        } finally {
            FileUtils.closeQuietly(rndFile);
            FileUtils.closeQuietly(channel);
        }
    }

    /**
     * Splits the length into chunkNum parts, writing each start and end into the record and the
     * progress before creating its task. Example: 12582912 bytes gives three chunks of part
     * 4194304, covering 0–4194304, 4194304–8388608 and 8388608–12582912.
     */
    private void allocateChunks(MappedByteBuffer rbBuffer) {
        long length = taskInfo.getLength();
        final int chunkNum;
        // 0x100000 is 1 MiB. A server without range support or under 5 MiB gives one chunk, under
        // 10 MiB gives two, anything else gives three.
        if (!rangeSupported || length < 5 * (0x100000)) { //5MB
            chunkNum = 1;
        } else if (length < 10 * (0x100000)) { //10MB
            chunkNum = 2;
        } else {
            chunkNum = 3;
        }
        progress = new DownloadProgress(taskInfo.getLength(), chunkNum);
        // 6：分块初始化完成
        getState().setState(6);
        if (listener != null) {
            listener.onInit(taskInfo.getUrl());
        }
        //记录最初的进度信息 to save file
        long part = length / chunkNum;
        for (int n = 1; n <= chunkNum; n++) {

            long startPos, endPos;
            if (n == chunkNum) {
                //最后一块儿
                startPos = (n - 1) * part;
                endPos = length;
            } else {
                startPos = (n - 1) * part;
                endPos = n * part;
            }
            // Slot layout: start at offset (n-1)*16, end 8 bytes later; adjacent chunks share the
            // boundary value.
            int linePos = (n - 1) * 16;
            rbBuffer.putLong(linePos, startPos);
            rbBuffer.putLong(linePos + 8, endPos);
            progress.update(n, startPos, endPos);
            ChunkTask task = new ChunkTask(n, taskInfo.getUrl(), taskInfo.getPath(), taskInfo.getFileName(), config, this);
            chunkTasks.put(n, task);
        }
        submitChunks();
    }

    private void submitChunks() {
        if (chunkTasks != null) {
            for (ChunkTask task : chunkTasks.values()) {
                DownloadDispatcher.getInstance().submit(task);
            }
        }
    }

    private NetworkStatus getNetworkStatus() {
        return NetworkStatus.getInstance(Environment.getContext());
    }


    /**
     * Opens the ".p365" target in "rw" mode, creating it if absent; on failure it sets state 11
     * and reports error 5, naming the exception kind.
     */
    private boolean createTargetFile() {
        RandomAccessFile rndFile = null;
        boolean isOk = false;
        try {
            //创建目标文件
            File file = new File(new File(taskInfo.getPath()), FileUtils.withP365Suffix(taskInfo.getFileName()));
            rndFile = new RandomAccessFile(file, "rw");
            //判断是否需要重置指定文件的大小（length参数的值也可以小于原来文件的大小，它的作用就是截取指定长度的文件数据）
            rndFile.setLength(taskInfo.getLength());
            isOk = true;
        } catch (FileNotFoundException e) {
            if (state != null) {
                state.setState(11);
            }
            if (listener != null) {
                listener.onError(taskInfo.getUrl(), new DownloadError(5, "cant create random file: file not found!!"));
            }
        } catch (IOException e) {
            if (state != null) {
                state.setState(11);
            }
            if (listener != null) {
                listener.onError(taskInfo.getUrl(), new DownloadError(5, "cant create random file: io exception happen!!"));
            }
        } finally {
            FileUtils.closeQuietly(rndFile);
        }
        return isOk;
    }
    /**
     * Recreates tasks only for alive slot indexes; unlike allocateChunks it writes nothing to the
     * record and makes no per-chunk progress update. Example: alive = [1, 3] gives tasks 1 and 3
     * and progress for two chunks.
     */
    private void resumeChunks(List<Integer> alive) {
        int num = alive.size();
        progress = new DownloadProgress(taskInfo.getLength(), num);
        getState().setState(6);
        if (listener != null) {
            listener.onInit(taskInfo.getUrl());
        }
        for (int n = 0; n < num; n++) {
            Integer index = alive.get(n);
            ChunkTask task = new ChunkTask(index, taskInfo.getUrl(), taskInfo.getPath(), taskInfo.getFileName(), config, this);
            chunkTasks.put(index, task);
        }
        submitChunks();
    }


    /**
     * Only the first error outside state 11 is reported; it cancels all chunks and deletes the
     * record so the next run splits anew.
     */
    @Override
    public void onChunkError(int index, DownloadError error) {
        final String url = taskInfo.getUrl();
        Logger.log("multiDL-Task", "URL: " + url + ",thread-" + index + "，发生错误==" + error.getMessage());
        if (getState().getState() != 11) {
            getState().setState(11);
            if (listener != null) {
                listener.onError(url, error);
            }
            stopChunks();
            RecordFile.deleteRecordFile(taskInfo.getPath(), taskInfo.getFileName());
        }
    }

    @Override
    public void onChunkBlocked(int index, long position, long end) {
        final String url = taskInfo.getUrl();
        Logger.log("multiDL-Task", "URL: " + url + ",thread-" + index + "，阻塞");
        int curr = getState().getState();
        // 7：阻塞状态
        if (curr != 11 && curr != 7) {
            getState().setState(7);
            if (listener != null) {
                listener.onBlocked(url);
            }
        }
    }

    @Override
    public void onChunkStart(int n) {
        final String url = taskInfo.getUrl();
        Logger.log("multiDL-Task", "URL: " + url + ",thread-" + n + "，开始下载");
        // 8：下载中
        int curr = getState().getState();
        // Fires onStart on entering state 8, including after a block in state 7, and never after
        // an error.
        if (curr != 8 && curr != 11) {
            getState().setState(8);
            if (listener != null) {
                listener.onStart(url);
            }
        }
    }

    /**
     * Synchronized so that when several chunks reach 100 percent, only one gets true and performs
     * the rename.
     */
    private synchronized boolean markComplete() {
        if (getState().getState() == 9) {
            return false;
        }
        getState().setState(9);
        return true;
    }

    @Override
    public void onChunkProgress(int index, long position, long end) {
        if (progress != null) {
            //1、更新进度
            progress.update(index, position, end);
            //3、下载进度监听回调
            final int newValue = progress.getPercent();
            final String url = taskInfo.getUrl();
            Logger.log("multiDL-Task", "URL: " + url + ",thread-" + index + ",进度：start=" + position + ",end=" + end + ",taskProgress: " + newValue);
            // 9：下载完成
            if (newValue >= 100 && markComplete()) {
                //11、文件重命名
                Logger.log("multiDL-Task", "URL: " + url + ", rename start!!!");
                boolean isOk = FileUtils.renameP365(taskInfo.getPath(), taskInfo.getFileName());
                // On rename failure the state stays 9 and the record file is kept, while the
                // listener gets error 5.
                if (isOk) {
                    //12、更新RecordFile状态
                    RecordFile.deleteRecordFile(taskInfo.getPath(), taskInfo.getFileName());
                    Logger.log("multiDL-Task", "URL: " + url + ", rename end!!!");
                    if (listener != null) {
                        listener.onComplete(taskInfo.getUrl());
                    }
                } else {
                    if (listener != null) {
                        listener.onError(taskInfo.getUrl(), new DownloadError(5, "rename fail error!!"));
                    }
                }
            } else {
                if (listener != null) {
                    listener.onProgress(taskInfo.getUrl(), progress);
                }
            }
        }
    }
}
