/*
 * Holds one mdta entry as a key, raw value bytes, a locale and a data type, and carries it across
 * Android parcels. Equality and hashing both cover all four fields, with the byte array compared
 * by content. toString uses the data type to choose how the bytes are rendered. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order.
 */
package metadata2;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.Util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Metadata entry with an mdta key and a typed value.
 */
@Deprecated
public final class MdtaMetadata implements Metadata.Entry {

    public final String key;
    public final byte[] value;
    public final int locale;
    public final int dataType;

    /**
     * Stores the caller's byte array by reference without copying, so later changes to that array
     * show through this entry.
     */
    public MdtaMetadata(String key, byte[] value, int locale, int dataType) {
        this.key = key;
        this.value = value;
        this.locale = locale;
        this.dataType = dataType;
    }

    private MdtaMetadata(Parcel in) {
        key = Util.castNonNull(in.readString());
        // Reads in exactly the order writeToParcel writes: key, value, locale, then dataType.
        value = Util.castNonNull(in.createByteArray());
        locale = in.readInt();
        dataType = in.readInt();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MdtaMetadata.class != obj.getClass()) {
            return false;
        }
        MdtaMetadata other = (MdtaMetadata) obj;
        // Arrays.equals compares value by content, so two entries built from separate but
        // identical byte arrays are equal, matching Arrays.hashCode below.
        return key.equals(other.key)
            && Arrays.equals(value, other.value)
            && this.locale == other.locale
            && dataType == other.dataType;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + key.hashCode();
        result = 31 * result + Arrays.hashCode(value);
        result = 31 * result + locale;
        result = 31 * result + dataType;
        return result;
    }

    @Override
    public String toString() {
        String valString;
        // Type 1 is shown as UTF-8 text, 23 as a float and 67 as an integer decoded from the
        // bytes. Every other type falls back to hex, so an unrecognised type still prints.
        switch (dataType) {
            case 1:
                valString = Util.fromUtf8Bytes(value);
                break;
            case 23:
                valString = String.valueOf(Util.toFloat(value));
                break;
            case 67:
                valString = String.valueOf(Util.toInteger(value));
                break;
            default:
                valString = Util.toHexString(value);
                break;
        }
        return "mdta: key=" + key + ", value=" + valString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeByteArray(value);
        dest.writeInt(locale);
        dest.writeInt(dataType);
    }

    public static final Parcelable.Creator<MdtaMetadata> CREATOR =
        new Parcelable.Creator<MdtaMetadata>() {

            @Override
            public MdtaMetadata createFromParcel(Parcel in) {
                return new MdtaMetadata(in);
            }

            @Override
            public MdtaMetadata[] newArray(int size) {
                return new MdtaMetadata[size];
            }
        };
}
