package media.seek;

/** The stream's sample rate and the size of one block of samples, which ConstantBitrateSeekMap seeks by. */
final class StreamFormat {

  public final int sampleRate;
  public final int blockSize;

  public StreamFormat(int sampleRate, int blockSize) {
    this.sampleRate = sampleRate;
    this.blockSize = blockSize;
  }
}
