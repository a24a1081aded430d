package app.media.box;

import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * The 'strf' atom: the format of the stream that the 'strh' before it describes, kept as its raw payload with that
 * stream's track type.
 */
final class SampleEntryBox implements Atom {

  public final int trackType;
  public final byte[] format;

  private SampleEntryBox(int trackType, byte[] format) {
    this.trackType = trackType;
    this.format = format;
  }

  public static SampleEntryBox parse(int trackType, ParsableByteArray data) {
    byte[] format = new byte[data.bytesLeft()];
    data.readBytes(format, 0, format.length);
    return new SampleEntryBox(trackType, format);
  }

  @Override
  public int getType() {
    // FourCC "strf" read as a little-endian int
    return 1718776947;
  }
}
