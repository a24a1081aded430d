/*
 * Holds one picture metadata entry (picture type, MIME type, description, width, height, color
 * depth, color count and raw image bytes), built either from a byte stream by read or from an
 * Android Parcel by the package-private constructor. writeToParcel writes the eight fields in
 * exactly the order that constructor reads them back, so the two must change together. equals and
 * hashCode cover all eight fields, comparing the image bytes by content. populateMediaMetadata is
 * how the entry reaches playback metadata: it offers the bytes and picture type to a MediaMetadata
 * builder as artwork.
 */
package metadata;

import com.google.android.exoplayer2.util.ParsableByteArray;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.Util;

import com.google.common.base.Charsets;

import java.util.Arrays;

@Deprecated
public final class PictureFrame implements Metadata.Entry {
    /**
     * Android rebuilds instances through this creator, which delegates to the Parcel constructor
     * below.
     */
    public static final Parcelable.Creator<PictureFrame> CREATOR = new Parcelable.Creator<PictureFrame>() {
        @Override
        public PictureFrame createFromParcel(Parcel parcel) {
            return new PictureFrame(parcel);
        }

        @Override
        public PictureFrame[] newArray(int size) {
            return new PictureFrame[size];
        }
    };
    public final int colorCount;
    public final int depth;
    public final String description;
    public final int height;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;
    public final int width;

    /**
     * Fields are read in a fixed sequence of big-endian ints; each string and the image bytes are
     * preceded by their own int length.
     */
    public static PictureFrame read(ParsableByteArray byteReader) {
        int pictureType = byteReader.readInt();
        // The MIME type is decoded as US-ASCII, while the description uses the reader's default
        // charset.
        String mimeType = byteReader.readString(byteReader.readInt(), Charsets.US_ASCII);
        String description = byteReader.readString(byteReader.readInt());
        int width = byteReader.readInt();
        int height = byteReader.readInt();
        int depth = byteReader.readInt();
        int colorCount = byteReader.readInt();
        int pictureDataLength = byteReader.readInt();
        // The byte array is sized from the length just read, and readBytes then consumes exactly
        // that many bytes from the reader.
        byte[] pictureData = new byte[pictureDataLength];
        byteReader.readBytes(pictureData, 0, pictureDataLength);
        return new PictureFrame(pictureType, mimeType, description, width, height, depth, colorCount, pictureData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && PictureFrame.class == obj.getClass()) {
            PictureFrame pictureFrame = (PictureFrame) obj;
            // Strings are compared with equals and the image with Arrays.equals, so two frames
            // holding equal but separate byte arrays are equal.
            return this.pictureType == pictureFrame.pictureType && this.mimeType.equals(pictureFrame.mimeType) && this.description.equals(pictureFrame.description) && this.width == pictureFrame.width && this.height == pictureFrame.height && this.depth == pictureFrame.depth && this.colorCount == pictureFrame.colorCount && Arrays.equals(this.pictureData, pictureFrame.pictureData);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier chain, seeded with 527 (17 * 31), folds in the same fields that
        // equals compares, keeping the two consistent.
        return ((((((((((((((527 + this.pictureType) * 31) + this.mimeType.hashCode()) * 31) + this.description.hashCode()) * 31) + this.width) * 31) + this.height) * 31) + this.depth) * 31) + this.colorCount) * 31) + Arrays.hashCode(this.pictureData);
    }

    @Override
    public void populateMediaMetadata(MediaMetadata.Builder builder) {
        // The builder receives both the bytes and the picture type; whether it keeps them as
        // artwork is its own decision.
        builder.maybeSetArtworkData(this.pictureData, this.pictureType);
    }

    @Override
    public String toString() {
        // Only the MIME type and the description are shown; dimensions and bytes are left out.
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        parcel.writeInt(this.pictureType);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.description);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.depth);
        parcel.writeInt(this.colorCount);
        parcel.writeByteArray(this.pictureData);
    }

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int depth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    PictureFrame(Parcel parcel) {
        this.pictureType = parcel.readInt();
        // castNonNull only narrows the type for nullness checking and returns the value unchanged;
        // it does not check at runtime.
        this.mimeType = Util.castNonNull(parcel.readString());
        this.description = Util.castNonNull(parcel.readString());
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.depth = parcel.readInt();
        this.colorCount = parcel.readInt();
        this.pictureData = Util.castNonNull(parcel.createByteArray());
    }
}
