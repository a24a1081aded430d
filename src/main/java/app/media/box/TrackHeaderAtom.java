/*
 * Reads a fixed 40-byte little-endian header, keeping id, flags, rate and duration, and reports
 * whether one flag bit is set.
 */
package app.media.box;

import com.google.android.exoplayer2.util.ParsableByteArray;

@Deprecated
final class TrackHeaderAtom implements Atom {

    public final int id;
    public final int flags;
    public final int rate;
    public final int duration;

    private TrackHeaderAtom(int id, int flags, int rate, int duration) {
        this.id = id;
        this.flags = flags;
        this.rate = rate;
        this.duration = duration;
    }

    /**
     * Offsets: id 0, flags 12, rate 16, duration 24; bytes 4-11, 20-23 and 28-39 are skipped.
     */
    public static TrackHeaderAtom parse(ParsableByteArray data) {
        int id = data.readLittleEndianInt();
        data.skipBytes(4 + 4);
        int flags = data.readLittleEndianInt();
        int rate = data.readLittleEndianInt();
        data.skipBytes(4);
        int duration = data.readLittleEndianInt();
        data.skipBytes(4 + 4 + 2 + 2);
        return new TrackHeaderAtom(id, flags, rate, duration);
    }

    public boolean isEnabled() {
        // True only when bit 0x10 is set; other flag bits are ignored.
        return (flags & 0x10) == 16;
    }

    @Override
    public int getType() {
        // FourCC "avih" read as a little-endian int
        return 1751742049;
    }
}
