/*
 * Seek map for a stream split into equal-size blocks, mapping times to byte offsets by block
 * arithmetic from the first frame's offset. Duration is fixed at construction from the block
 * count. A seek returns the block at or before the target time, plus the next block when the
 * target falls between them.
 */
package media.seek;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;

@Deprecated
final class ConstantBitrateSeekMap implements SeekMap {

  private final StreamFormat format;
  private final int bitrate;
  private final long firstFrameOffset;
  private final long blockCount;
  private final long durationUs;

  public ConstantBitrateSeekMap(
      StreamFormat format, int bitrate, long firstFrameOffset, long lastFrameOffset) {
    this.format = format;
    this.bitrate = bitrate;
    this.firstFrameOffset = firstFrameOffset;
    // Integer division drops any partial trailing block.
    blockCount = (lastFrameOffset - firstFrameOffset) / format.blockSize;
    durationUs = blockToTimeUs(blockCount);
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public SeekPoints getSeekPoints(long timeUs) {
    // Calculate the nearest seek block to the target time, and the corresponding seek time.
    long block = timeUs * format.sampleRate / (bitrate * 1000000L); // Integer division, round down.
    // Clamped so a time beyond the end maps to the last whole block.
    block = Util.constrainValue(block, 0, blockCount - 1);
    long seekPosition = firstFrameOffset + block * format.blockSize;
    long firstSeekTimeUs = blockToTimeUs(block);
    SeekPoint firstSeekPoint = new SeekPoint(firstSeekTimeUs, seekPosition);
    // Example with sampleRate 44100, bitrate 1024 and target 1,000,000 us: block 43 maps back to
    // about 998,458 us, which is below the target, so block 44 at about 1,021,678 us is added as
    // the second point.
    if (firstSeekTimeUs >= timeUs || block == blockCount - 1) {
      // There is only one seek point.
      return new SeekPoints(firstSeekPoint);
    } else {
      // There is another seek point corresponding to the subsequent block.
      long secondBlock = block + 1;
      long secondSeekPosition = firstFrameOffset + secondBlock * format.blockSize;
      long secondSeekTimeUs = blockToTimeUs(secondBlock);
      SeekPoint secondSeekPoint = new SeekPoint(secondSeekTimeUs, secondSeekPosition);
      return new SeekPoints(firstSeekPoint, secondSeekPoint);
    }
  }

  /**
   * Inverse of the block formula: block times bitrate times one million, divided by sampleRate,
   * scaled to avoid overflow.
   */
  private long blockToTimeUs(long block) {
    return Util.scaleLargeTimestamp(block * bitrate, 1000000L, format.sampleRate);
  }
}
