/*
 * Carries a capture frame rate and a count of svc temporal layers, compares and hashes both
 * values, and moves them across Android parcels as a float followed by an int.
 */
package metadata2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.common.primitives.Floats;

/**
 * Metadata for Smta.
 */
@Deprecated
public final class SmtaMetadata implements Metadata.Entry {
    /** Capture frame rate. */
    public final float captureFrameRate;

    /** Number of svc temporal layers. */
    public final int svcTemporalLayerCount;

    /**
     * Stores both values unchecked, so a zero or negative rate or layer count is kept as given.
     */
    public SmtaMetadata(float captureFrameRate, int svcTemporalLayerCount) {
        this.captureFrameRate = captureFrameRate;
        this.svcTemporalLayerCount = svcTemporalLayerCount;
    }

    /**
     * Reads the float before the int, the same order writeToParcel writes them. Reversing either
     * side would misread both fields.
     */
    private SmtaMetadata(Parcel parcel) {
        this.captureFrameRate = parcel.readFloat();
        this.svcTemporalLayerCount = parcel.readInt();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SmtaMetadata.class != obj.getClass()) {
            return false;
        }
        SmtaMetadata other = (SmtaMetadata) obj;
        // Frame rates are compared with float ==, so equality needs the exact same float value,
        // not a nearby one.
        return captureFrameRate == other.captureFrameRate
            && svcTemporalLayerCount == other.svcTemporalLayerCount;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Floats.hashCode turns the float into an int hash, then svcTemporalLayerCount is mixed in
        // with the same 31 multiplier.
        result = 31 * result + Floats.hashCode(captureFrameRate);
        result = 31 * result + svcTemporalLayerCount;
        return result;
    }

    @Override
    public String toString() {
        return "smta: captureFrameRate="
            + captureFrameRate
            + ", svcTemporalLayerCount="
            + svcTemporalLayerCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(captureFrameRate);
        dest.writeInt(svcTemporalLayerCount);
    }

    public static final Parcelable.Creator<SmtaMetadata> CREATOR =
        new Parcelable.Creator<SmtaMetadata>() {
            @Override
            public SmtaMetadata createFromParcel(Parcel parcel) {
                return new SmtaMetadata(parcel);
            }

            @Override
            public SmtaMetadata[] newArray(int size) {
                return new SmtaMetadata[size];
            }
        };
}
