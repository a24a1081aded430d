package app.volume;

/**
 * Turns a stream's volume index into the ratio that {@link VolumeObserver} reports.
 */
public interface VolumeRatioCalculator {
    float toVolumeRatio(int index, int maxVolume);
}
