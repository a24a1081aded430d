/*
 * Leaf atom whose value is every remaining byte of its chunk read as a string; the parent
 * container limits the data to the chunk's end.
 */
package app.media.box;

import com.google.android.exoplayer2.util.ParsableByteArray;

@Deprecated
final class ValueBox implements Atom {

  public final String value;

  private ValueBox(String value) {
    this.value = value;
  }

  public static ValueBox parse(ParsableByteArray data) {
    return new ValueBox(data.readString(data.bytesLeft()));
  }

  @Override
  public int getType() {
    return 1852994675;
  }

}
