/*
 * Records where a motion photo's still image and video lie inside one file, as byte offsets and
 * sizes plus the photo's presentation timestamp in microseconds. It carries these five longs
 * across Android parcels. Equality compares all five values, hashing folds each one in with the 17
 * and 31 scheme, and toString lists them by name. The Parcel constructor reads the longs in the
 * same order writeToParcel writes them.
 */
package metadata2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.common.primitives.Longs;

/**
 * Metadata for Motion Photo.
 */
@Deprecated
public final class MotionPhotoMetadata implements Metadata.Entry {
    /** Start of address or position of a photo in this file. */
    public final long photoStartPosition;

    /** The size of a photo in bytes. */
    public final long photoSize;

    /** Presentation timestamp for a photo. */
    public final long photoPresentationTimestampUs;

    /** Start of address or position of a video in this file. */
    public final long videoStartPosition;

    /** The size of video in bytes. */
    public final long videoSize;

    /**
     * Takes the values as given with no range checks, so negative or overlapping offsets and sizes
     * are stored unchanged.
     */
    public MotionPhotoMetadata(
        long photoStartPosition,
        long photoSize,
        long photoPresentationTimestampUs,
        long videoStartPosition,
        long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }

    /**
     * The field order here must match writeToParcel exactly, because Parcel keeps no field names.
     * Swapping two reads would silently exchange values, for example photoSize and
     * videoStartPosition.
     */
    private MotionPhotoMetadata(Parcel parcel) {
        this.photoStartPosition = parcel.readLong();
        this.photoSize = parcel.readLong();
        this.photoPresentationTimestampUs = parcel.readLong();
        this.videoStartPosition = parcel.readLong();
        this.videoSize = parcel.readLong();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MotionPhotoMetadata.class != obj.getClass()) {
            return false;
        }
        MotionPhotoMetadata other = (MotionPhotoMetadata) obj;
        // Two instances are equal only when all five longs match, so the same video bytes at a
        // different offset count as a different entry.
        return photoStartPosition == other.photoStartPosition
            && photoSize == other.photoSize
            && photoPresentationTimestampUs == other.photoPresentationTimestampUs
            && videoStartPosition == other.videoStartPosition
            && videoSize == other.videoSize;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Longs.hashCode folds the upper and lower 32 bits of each long together, so values that
        // differ only above bit 31 still change the hash.
        result = 31 * result + Longs.hashCode(photoStartPosition);
        result = 31 * result + Longs.hashCode(photoSize);
        result = 31 * result + Longs.hashCode(photoPresentationTimestampUs);
        result = 31 * result + Longs.hashCode(videoStartPosition);
        result = 31 * result + Longs.hashCode(videoSize);
        return result;
    }

    @Override
    public String toString() {
        return "Motion photo metadata: photoStartPosition="
            + photoStartPosition
            + ", photoSize="
            + photoSize
            + ", photoPresentationTimestampUs="
            + photoPresentationTimestampUs
            + ", videoStartPosition="
            + videoStartPosition
            + ", videoSize="
            + videoSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(photoStartPosition);
        dest.writeLong(photoSize);
        dest.writeLong(photoPresentationTimestampUs);
        dest.writeLong(videoStartPosition);
        dest.writeLong(videoSize);
    }

    /**
     * Android's parcel machinery looks up this creator through the static CREATOR field and uses
     * it to rebuild instances through the private constructor.
     */
    public static final Parcelable.Creator<MotionPhotoMetadata> CREATOR =
        new Parcelable.Creator<MotionPhotoMetadata>() {
            @Override
            public MotionPhotoMetadata createFromParcel(Parcel parcel) {
                return new MotionPhotoMetadata(parcel);
            }

            @Override
            public MotionPhotoMetadata[] newArray(int size) {
                return new MotionPhotoMetadata[size];
            }
        };
}
