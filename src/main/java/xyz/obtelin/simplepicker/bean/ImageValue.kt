/*
 * Describes one image by pixel size, byte size, add time, name, path and MIME type, and can be
 * written to and rebuilt from an Android Parcel. Values compare by all seven fields, and the hash
 * mixes the same seven, so equal values hash alike. writeToParcel writes the fields in the order
 * the Parcel constructor reads them, and CREATOR is what Android uses to rebuild instances.
 */
package xyz.obtelin.simplepicker.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Only path is public; the init block copies the other arguments into private fields.
 */
class ImageValue(width: Int, height: Int, size: Long, addtime: Long, name: String, val path: String?, mimeType: String) : Parcelable {
    private val width: Int
    private val height: Int
    private val size: Long
    private val addTime: Long
    private val name: String
    private val mimeType: String

    /**
     * Reads int, int, long, long, then three strings; this order must match writeToParcel or
     * fields are swapped on rebuild.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readString()) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageValue) return false
        val value = other
        return width == value.width && height == value.height && size == value.size && addTime == value.addTime && name == value.name && path == value.path && mimeType == value.mimeType

    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        // Folds the 64-bit value into 32 bits by XORing its high half into its low half, e.g.
        // 0x1_0000_0001 gives 1 xor 1 = 0.
        result = 31 * result + (size xor size.ushr(32)).toInt()
        result = 31 * result + (addTime xor addTime.ushr(32)).toInt()
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (path != null) path.hashCode() else 0)
        result = 31 * result + mimeType.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ImageValue")
        sb.append("(width=").append(width).append(", ")
        sb.append("height=").append(height).append(", ")
        sb.append("size=").append(size).append(", ")
        sb.append("addtime=").append(addTime).append(", ")
        sb.append("name=").append(name).append(", ")
        sb.append("path=").append(path).append(", ")
        sb.append("mimeType=").append(mimeType)
        sb.append(")")
        return sb.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(size)
        parcel.writeLong(addTime)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(mimeType)
    }

    companion object CREATOR : Parcelable.Creator<ImageValue> {
        override fun createFromParcel(parcel: Parcel): ImageValue {
            return ImageValue(parcel)
        }

        override fun newArray(size: Int): Array<ImageValue?> {
            return arrayOfNulls(size)
        }
    }

    init {
        this.width = width
        this.height = height
        this.size = size
        this.addTime = addtime
        this.name = name
        this.mimeType = mimeType
    }
}
