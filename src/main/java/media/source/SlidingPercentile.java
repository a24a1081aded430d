package media.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Calculates sample percentile using a sliding window.
 *
 * <p>To estimate a percentile, instead of saving all the samples we save a limited number of samples
 * specified by the {@code maxWeight}. The implementation is also optimized to reduce the memory
 * allocations for creating new samples.
 */
@Deprecated
public class SlidingPercentile {

  private static final int SORT_ORDER_NONE = -1;
  private static final int SORT_ORDER_BY_VALUE = 0;
  private static final int SORT_ORDER_BY_INDEX = 1;

  private static final int MAX_RECYCLED_SAMPLES = 5;

  private static final Comparator<Sample> indexComparator = (a, b) -> a.index - b.index;

  private static final Comparator<Sample> valueComparator = (a, b) -> Float.compare(a.value, b.value);

  private final int maxWeight;
  private final Sample[] recycledSamples;
  private final ArrayList<Sample> samples;

  private int sortOrder;
  private int recycledSampleCount;
  private int nextSampleIndex;
  private int totalWeight;

  /**
   * Creates a sliding percentile with a given {@code maxWeight}.
   *
   * @param maxWeight The maximum weight.
   */
  public SlidingPercentile(int maxWeight) {
    this.maxWeight = maxWeight;
    this.recycledSamples = new Sample[MAX_RECYCLED_SAMPLES];
    this.samples = new ArrayList<>();
    this.sortOrder = SORT_ORDER_NONE;
  }

  private void ensureSortedByIndex() {
    if (sortOrder != SORT_ORDER_BY_INDEX) {
      Collections.sort(samples, indexComparator);
      sortOrder = SORT_ORDER_BY_INDEX;
    }
  }

  private void ensureSortedByValue() {
    if (sortOrder != SORT_ORDER_BY_VALUE) {
      Collections.sort(samples, valueComparator);
      sortOrder = SORT_ORDER_BY_VALUE;
    }
  }

  /** Adds a new sample. */
  public void addSample(int weight, float value) {
    // Eviction below takes samples.get(0) as the oldest sample, so the list must be in insertion
    // order again after any getPercentile call sorted it by value.
    ensureSortedByIndex();
    Sample newSample =
        recycledSampleCount > 0 ? recycledSamples[--recycledSampleCount] : new Sample();
    newSample.index = nextSampleIndex++;
    newSample.weight = weight;
    newSample.value = value;
    samples.add(newSample);
    totalWeight += weight;

    // Drops or trims the oldest samples until the total equals maxWeight. For example, with
    // maxWeight 10 and weights 6 then 5, the total is 11 and the excess is 1, so the first sample
    // shrinks to weight 5.
    while (totalWeight > maxWeight) {
      int excessWeight = totalWeight - maxWeight;
      Sample oldestSample = samples.get(0);
      if (oldestSample.weight <= excessWeight) {
        totalWeight -= oldestSample.weight;
        samples.remove(0);
        // Evicted samples beyond the pool size are left to the garbage collector.
        if (recycledSampleCount < MAX_RECYCLED_SAMPLES) {
          recycledSamples[recycledSampleCount++] = oldestSample;
        }
      } else {
        oldestSample.weight -= excessWeight;
        totalWeight -= excessWeight;
      }
    }
  }

  /**
   * Computes a percentile. Calling this method can change the location of samples in the internal
   * data structure.
   *
   * @param percentile The percentile, in the interval [0.0-1.0].
   * @return The computed percentile. The result will be {@link Float#NaN} if this instance does not
   *     contain any samples.
   */
  public float getPercentile(float percentile) {
    // This reorders the list, so the next addSample pays for a re-sort by index.
    ensureSortedByValue();
    // For example, percentile 0.5 with total weight 10 gives 5, and the first value whose running
    // weight reaches 5 is returned.
    float desiredWeight = percentile * totalWeight;
    int accumulatedWeight = 0;
    for (int i = 0; i < samples.size(); i++) {
      Sample currentSample = samples.get(i);
      accumulatedWeight += currentSample.weight;
      if (accumulatedWeight >= desiredWeight) {
        return currentSample.value;
      }
    }
    // If no samples are available, return NaN. Otherwise return the maximum value.
    return samples.isEmpty()
        ? Float.NaN
        : samples.get(samples.size() - 1).value;
  }

  /** Resets the data structure. */
  public void reset() {
    // Cleared samples are not put back into the recycle pool.
    samples.clear();
    sortOrder = SORT_ORDER_NONE;
    nextSampleIndex = 0;
    totalWeight = 0;
  }

  private static class Sample {
    public int weight;
    public int index;
    public float value;
  }

}
