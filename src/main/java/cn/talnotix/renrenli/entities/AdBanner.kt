/*
 * Carries one banner entry, made of an int type, two long ids and a URL string. Jackson fills it
 * from JSON, and it passes through a Parcel as int, long, long, string in that order.
 */
package cn.talnotix.renrenli.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class AdBanner() : Parcelable {

    /**
     * Defaults to 0, which matches neither directToGoods (1) nor directToUrl (3) declared in the
     * companion.
     */
    @JsonProperty("direct_type")
    var directType: Int = 0
    @JsonProperty("id")
    var adId = 0L

    @JsonProperty("pic_id")
    var picId = 0L

    @JsonProperty("url")
    var url: String = ""

    constructor(parcel: Parcel) : this() {
        directType = parcel.readInt()
        adId = parcel.readLong()
        picId = parcel.readLong()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(directType)
        parcel.writeLong(adId)
        parcel.writeLong(picId)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val maxCount = 2

        var directToGoods = 1
        var directToUrl = 3

        @JvmField
        val CREATOR: Parcelable.Creator<AdBanner> = object : Parcelable.Creator<AdBanner> {
            override fun createFromParcel(parcel: Parcel): AdBanner {
                return AdBanner(parcel)
            }

            override fun newArray(size: Int): Array<AdBanner?> {
                return arrayOfNulls(size)
            }
        }
    }
}
