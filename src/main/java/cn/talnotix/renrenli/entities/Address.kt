/*
 * Holds one postal address for a user, with its own id and a default flag. Jackson deserializes it
 * from JSON keys, and the Parcel constructor and writeToParcel round-trip it, so those two must
 * keep the same field order.
 */
package cn.talnotix.renrenli.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Address() : Parcelable {
    /**
     * Defaults to 1L while addressId defaults to 0L, so an Address parsed from JSON that lacks uid
     * carries user 1.
     */
    @JsonProperty("uid")
    var userId: Long = 1L
    @JsonProperty("name")
    var name: String = ""
    @JsonProperty("area_code")
    var areaCode: String = ""
    @JsonProperty("mobile")
    var mobile: String = ""
    @JsonProperty("address")
    var address: String = ""
    @JsonProperty("zip_code")
    var zipCode: String =""
    @JsonProperty("id")
    var addressId: Long = 0L
    @JsonProperty("is_default")
    var isDefault: Boolean = false

    /**
     * Reads addressId before userId even though addressId is declared later, mirroring the order
     * in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        addressId = parcel.readLong()
        userId = parcel.readLong()
        name = parcel.readString()
        areaCode = parcel.readString()
        mobile = parcel.readString()
        address = parcel.readString()
        zipCode = parcel.readString()
        // The flag travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        isDefault = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(addressId)
        parcel.writeLong(userId)
        parcel.writeString(name)
        parcel.writeString(areaCode)
        parcel.writeString(mobile)
        parcel.writeString(address)
        parcel.writeString(zipCode)
        parcel.writeByte(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * As the named companion, CREATOR becomes the static field that Android uses to rebuild an
     * Address from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
