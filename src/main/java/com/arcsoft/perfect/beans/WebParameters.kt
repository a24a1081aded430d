/*
 * Holds web page display settings that are set through chainable setters and passed between
 * Android components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with each boolean stored as one byte.
 */
package com.arcsoft.perfect.beans

import android.os.Parcel
import android.os.Parcelable

data class WebParameters(
    var showProgressBar: Boolean = true,
    var titleDefault: String = "",
    var url: String = "",
    var autoLoad: Boolean = true,
    var isHideTitle: Boolean = false
) : Parcelable {
    /**
     * Starts from the default values, then overwrites each field. A null string read back falls
     * back to empty.
     */
    constructor(parcel: Parcel) : this() {
        showProgressBar = parcel.readByte() != 0.toByte()
        titleDefault = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        autoLoad = parcel.readByte() != 0.toByte()
        isHideTitle = parcel.readByte() != 0.toByte()
    }

    fun autoLoad(autoLoad: Boolean): WebParameters {
        this.autoLoad = autoLoad
        return this
    }

    fun titleDefault(title: String): WebParameters {
        titleDefault = title
        return this
    }

    fun url(url: String): WebParameters {
        this.url = url
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The field order here must match the Parcel constructor. Changing one without the other
        // misreads every later field.
        parcel.writeByte(if (showProgressBar) 1 else 0)
        parcel.writeString(titleDefault)
        parcel.writeString(url)
        parcel.writeByte(if (autoLoad) 1 else 0)
        parcel.writeByte(if (isHideTitle) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<WebParameters> {
        override fun createFromParcel(parcel: Parcel): WebParameters {
            return WebParameters(parcel)
        }

        override fun newArray(size: Int): Array<WebParameters?> {
            return arrayOfNulls(size)
        }
    }
}
