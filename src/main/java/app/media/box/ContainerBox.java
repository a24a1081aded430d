/*
 * Parses a list of little-endian chunks into an immutable tree of child atoms. Nested 'LIST'
 * chunks recurse into parseContainer; every other chunk goes to parseBox, which builds the known
 * leaf atoms and returns null for the rest so they are skipped. The track type from the latest
 * 'strh' child is passed into later 'strf' parsing.
 */
package app.media.box;

import com.google.android.exoplayer2.util.ParsableByteArray;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;

@Deprecated
final class ContainerBox implements Atom {

  private final int type;

  public final ImmutableList<Atom> children;

  private ContainerBox(int type, ImmutableList<Atom> children) {
    this.type = type;
    this.children = children;
  }

  @Nullable
  private static Atom parseBox(int type, int streamHeaderType, ParsableByteArray data) {
    switch (type) {
      case 1718776947: // 'strf'
        return SampleEntryBox.parse(streamHeaderType, data);
      case 1751742049: // 'avih'
        return TrackHeaderAtom.parse(data);
      case 1752331379: // 'strh'
        return StreamHeaderAtom.parse(data);
      case 1852994675: // 'strn'
        return ValueBox.parse(data);
      default:
        return null;
    }
  }

  public static ContainerBox parseContainer(int type, ParsableByteArray data) {
    ImmutableList.Builder<Atom> children = new ImmutableList.Builder<>();
    // Starting value passed to parseBox until a 'strh' child replaces it with its track type.
    // Because of this, the order of the children matters.
    int streamHeaderType = -2;
    // Holds the outer limit, which is restored after each child so that the next header is read
    // within the container's bounds.
    int dataStart = data.limit();

    // The atom header is consumed by the readLittleEndianInt() calls in the loop.
    while (data.bytesLeft() > 8) {
      int childAtomType = data.readLittleEndianInt();
      int childAtomSize = data.readLittleEndianInt();
      // The limit is narrowed to the child's end so its parser cannot read past it. Afterwards the
      // position jumps to childAtomEnd whether or not the parser consumed everything. For example,
      // a child of size 20 whose body starts at position 8 ends at 28.
      int childAtomEnd = data.getPosition() + childAtomSize;
      data.setLimit(childAtomEnd);

      @Nullable Atom child;
      if (childAtomType == 1414744396) { // 'LIST'
        int listType = data.readLittleEndianInt();
        child = parseContainer(listType, data);
      } else {
        child = parseBox(childAtomType, streamHeaderType, data);
      }

      if (child != null) {
        if (child.getType() == 1752331379) {
          streamHeaderType = ((StreamHeaderAtom) child).getTrackType();
        }
        children.add(child);
      }

      data.setPosition(childAtomEnd);
      data.setLimit(dataStart);
    }

    return new ContainerBox(type, children.build());
  }

  /**
   * Returns a child atom of this container atom whose class is {@code type}, or null if no such child
   * atom exists.
   */
  @Nullable
  public <T extends Atom> T getChild(Class<T> type) {
    // Classes are compared exactly, so a subclass of type does not match. The first matching child
    // in parse order is returned.
    Iterator<Atom> iterator = this.children.iterator();
    while (iterator.hasNext()) {
      Atom atom = iterator.next();
      if (atom.getClass() == type) {
        @SuppressWarnings("unchecked")
        T resultAtom = (T) atom;
        return resultAtom;
      }
    }
    return null;
  }

  @Override
  public int getType() {
    return type;
  }

}
