/*
 * Tracks one stream of a chunk-based media file for an ExoPlayer extractor: it keeps an index in
 * two growable parallel arrays, turns seek times into SeekPoints or a restart sample, and passes
 * each sample's bytes to a TrackOutput with a time and key-frame flag. A sample is read by calling
 * setPendingSize() and then readSample() until it returns true. incrementChunk() and addSample()
 * build the index, and trim() should follow before seek() is used.
 */
package app.media.box;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.io.IOException;
import java.util.Arrays;

@Deprecated
final class SampleTable {
    private final int typeTag;
    private final int altTypeTag;

    private int sampleIndex;
    /**
     * Counts incrementChunk() calls; addSample() stores its current value in sizes.
     */
    private int chunkIndex;
    private int remainingBytes;
    private int sampleSize;

    /**
     * Parallel arrays filled up to sampleCount: timestamps holds addSample()'s argument and sizes
     * the chunk count at that moment, so sizes never decreases.
     */
    private long[] timestamps;
    private int[] sizes;
    private int sampleCount;

    private final long durationUs;
    private final int timescale;
    protected final TrackOutput dataReader;

    public SampleTable(int id, int type, long durationUs, int timescale, TrackOutput dataReader) {
        Assertions.checkArgument(type == 1 || type == 2);
        this.durationUs = durationUs;
        this.timescale = timescale;
        this.dataReader = dataReader;
        typeTag = makeTag(id, type == 2 ? 1667497984 : 1651965952);
        altTypeTag = type == 2 ? makeTag(id, 1650720768) : -1;
        timestamps = new long[512];
        sizes = new int[512];
    }


    /**
     * Builds a chunk FourCC from the two-digit stream id and a type suffix.
     */
    private static int makeTag(int id, int type) {
        // Example: id 12 gives idHigh 1 and idLow 2, so '2' goes in the second byte and '1' in the
        // lowest byte before the suffix is ORed in.
        int idHigh = id / 10;
        int idLow = id % 10;
        return ((idLow + '0') << 8) | (idHigh + '0') | type;
    }

    private long sampleToTimeUs(int sample) {
        // Multiplies before dividing to keep precision: durationUs 1000000, timescale 30 and
        // sample 45 give 1500000.
        return durationUs * sample / timescale;
    }

    private SeekPoint getSeekPoint(int index) {
        // The entry's sizes value times the per-sample time becomes the seek time; its timestamps
        // value becomes the position.
        return new SeekPoint(sizes[index] * getUsPerSample(), timestamps[index]);
    }

    /**
     * Advances to the next sample.
     */
    public void advanceSample() {
        sampleIndex++;
    }

    /**
     * Adds a sample.
     */
    public void addSample(long timeUs) {
        // Full arrays grow by half: 512, 768, 1152 and so on.
        if (sampleCount == sizes.length) {
            timestamps = Arrays.copyOf(timestamps, timestamps.length * 3 / 2);
            sizes = Arrays.copyOf(sizes, sizes.length * 3 / 2);
        }
        timestamps[sampleCount] = timeUs;
        sizes[sampleCount] = chunkIndex;
        sampleCount++;
    }

    /**
     * Trims the arrays to the number of added samples.
     */
    public void trim() {
        timestamps = Arrays.copyOf(timestamps, sampleCount);
        sizes = Arrays.copyOf(sizes, sampleCount);
    }

    /**
     * Returns the current time in microseconds.
     */
    public long getCurrentTimeUs() {
        return sampleToTimeUs(sampleIndex);
    }

    /**
     * Returns the microseconds per sample.
     */
    public long getUsPerSample() {
        return sampleToTimeUs(1);
    }

    /**
     * Finds the seek points for the given time.
     */
    public SeekMap.SeekPoints seek(long timeUs) {
        // Example: at 40000 us per sample, timeUs 1000000 targets sample 25; with sizes {0, 12,
        // 24, 36} the floor match 24 is not exact, so entries 2 and 3 are both returned.
        int targetSampleIndex = (int)(timeUs / getUsPerSample());
        int olderSampleIndex = Util.binarySearchFloor(sizes, targetSampleIndex, true, true);
        if (sizes[olderSampleIndex] == targetSampleIndex) {
            return new SeekMap.SeekPoints(getSeekPoint(olderSampleIndex));
        } else {
            SeekPoint olderSeekPoint = getSeekPoint(olderSampleIndex);
            int secondIndex = olderSampleIndex + 1;
            // Array length equals the entry count only after trim().
            if (secondIndex < timestamps.length) {
                SeekPoint newerSeekPoint = getSeekPoint(secondIndex);
                return new SeekMap.SeekPoints(olderSeekPoint, newerSeekPoint);
            } else {
                return new SeekMap.SeekPoints(olderSeekPoint);
            }
        }
    }

    /**
     * Whether this sample table corresponds to the specified {@code tag}.
     */
    public boolean hasTag(int tag) {
        return typeTag == tag || altTypeTag == tag;
    }

    /**
     * Advances to the next chunk.
     */
    public void incrementChunk() {
        chunkIndex++;
    }

    /**
     * Whether the current sample is a key frame.
     */
    public boolean isKeyFrame() {
        // A sample is a key frame when its index equals a stored chunk count; the binary search
        // relies on sizes being ascending.
        return Arrays.binarySearch(sizes, sampleIndex) >= 0;
    }

    /**
     * 设置分片大小
     */
    public void setPendingSize(int size) {
        sampleSize = size;
        remainingBytes = size;
    }

    /**
     * 跳转到指定位置
     */
    public void seekToTime(long timeUs) {
        if (sampleCount == 0) {
            sampleIndex = 0;
        } else {
            // The entry with the latest timestamps value at or below timeUs supplies the new
            // sample index.
            int targetSampleIndex = Util.binarySearchFloor(timestamps, timeUs, true, true);
            sampleIndex = sizes[targetSampleIndex];
        }
    }

    /**
     * 传输media
     *
     * @return 如果完全读取完了本次分片数据，return true
     * @throws IOException 抛出异常
     */
    public boolean readSample(ExtractorInput input) throws IOException {
        // sampleData may take fewer bytes than asked, so callers repeat this until it returns
        // true.
        remainingBytes -= dataReader.sampleData(input, remainingBytes, false);
        if (remainingBytes == 0) {
            // A zero-size sample emits no metadata but still advances the sample index.
            if (sampleSize > 0) {
                long timeUs = getCurrentTimeUs();
                int sampleFlags = isKeyFrame() ? 1 : 0;
                dataReader.sampleMetadata(timeUs, sampleFlags, sampleSize, 0, null);
            }
            advanceSample();
            return true;
        }
        return false;
    }

}
