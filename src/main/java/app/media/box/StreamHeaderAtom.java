/*
 * Reads a fixed 48-byte little-endian stream header, keeping six fields and skipping the rest,
 * then derives the stream's duration and a track type from them.
 */
package app.media.box;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Log;

@Deprecated
final class StreamHeaderAtom implements Atom {

    public final int streamType;

    public final int handler;

    public final int timescale;

    public final int rate;

    public final int length;

    public final int sampleSize;

    private StreamHeaderAtom(int streamType, int handler, int timescale, int rate, int length, int sampleSize) {
        this.streamType = streamType;
        this.handler = handler;
        this.timescale = timescale;
        this.rate = rate;
        this.length = length;
        this.sampleSize = sampleSize;
    }

    /**
     * Offsets: streamType 0, handler 16, timescale 20, rate 24, length 32, sampleSize 36; bytes
     * 4-15, 28-31 and 40-47 are skipped.
     */
    public static StreamHeaderAtom parse(ParsableByteArray data) {
        int streamType = data.readLittleEndianInt();
        data.skipBytes(4 + 4 + 4);
        int handler = data.readLittleEndianInt();
        int timescale = data.readLittleEndianInt();
        int rate = data.readLittleEndianInt();
        data.skipBytes(4);
        int length = data.readLittleEndianInt();
        int sampleSize = data.readLittleEndianInt();
        data.skipBytes(4 + 2 + 2);
        return new StreamHeaderAtom(streamType, handler, timescale, rate, length, sampleSize);
    }

    public long getDurationUs() {
        // Computes length * timescale * 1000000 / rate without long overflow; length 300,
        // timescale 1 and rate 30 give 10000000 us.
        return Util.scaleLargeTimestamp(length, timescale * 1000000L, rate);
    }

    public int getTrackType() {
        switch (streamType) {
            case 1935960438: // "vids"
                return 2;
            case 1935963489: // "auds"
                return 1;
            case 1937012852: // "txts"
                return 3;
            default:
                // Any other code is logged in hex and reported as -1.
                Log.w("AviStreamHeaderChunk", "Found unsupported streamType fourCC: " + Integer.toHexString(streamType));
                return -1;
        }
    }

    @Override
    public int getType() {
        // FourCC "strh" read as a little-endian int
        return 1752331379;
    }
}
