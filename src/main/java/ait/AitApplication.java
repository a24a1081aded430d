/*
 * Carries one application's control code and URL as a metadata entry that can be written to an
 * Android Parcel and rebuilt through CREATOR. writeToParcel writes the URL before the control
 * code, and createFromParcel reads them back in that same order, so the two must change together.
 */
package ait;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.Assertions;

import android.os.Parcel;
import android.os.Parcelable;

/** Application information table entry. */
@Deprecated
public final class AitApplication implements Metadata.Entry {

    public final int controlCode;
    public final String url;

    public AitApplication(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The URL goes first; createFromParcel depends on this order.
        dest.writeString(url);
        dest.writeInt(controlCode);
    }

    @Override
    public String toString() {
        return "Ait(controlCode=" + controlCode + ",url=" + url + ")";
    }

    public static final Parcelable.Creator<AitApplication> CREATOR =
            new Parcelable.Creator<AitApplication>() {
                @Override
                public AitApplication createFromParcel(Parcel source) {
                    // checkNotNull fails on a null URL string, so a parcel without a URL does not
                    // rebuild an entry.
                    String url = Assertions.checkNotNull(source.readString());
                    int controlCode = source.readInt();
                    return new AitApplication(controlCode, url);
                }

                @Override
                public AitApplication[] newArray(int size) {
                    return new AitApplication[size];
                }
            };

}
