package model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Progress of one download split into chunks. Each chunk reports its current position and its
 * (exclusive) end; the percent is the share of the file no longer outstanding, and reaches 100
 * only once every expected chunk has reported reaching its end.
 */
public class DownloadProgress {
    private final long length;
    private final int chunkNum;
    private final ConcurrentHashMap<Integer, long[]> chunks = new ConcurrentHashMap<>();

    public DownloadProgress(long length, int chunkNum) {
        this.length = length;
        this.chunkNum = chunkNum;
    }

    public void update(int index, long position, long end) {
        chunks.put(index, new long[]{position, end});
    }

    public int getPercent() {
        if (length <= 0) {
            return 0;
        }
        long remaining = 0;
        boolean allDone = chunks.size() >= chunkNum;
        for (long[] chunk : chunks.values()) {
            long left = Math.max(0, chunk[1] - chunk[0]);
            remaining += left;
            if (left > 0) {
                allDone = false;
            }
        }
        if (allDone) {
            return 100;
        }
        int percent = (int) (100 - remaining * 100 / length);
        return Math.max(0, Math.min(99, percent));
    }

    public int getValue() {
        return getPercent();
    }

    public long getLength() {
        return length;
    }
}
