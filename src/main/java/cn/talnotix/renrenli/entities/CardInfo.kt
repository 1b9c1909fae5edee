/*
 * Holds one bank card record, a long id and five strings. Jackson reads it from JSON, and it is
 * carried through a Parcel as the long followed by the strings in declaration order.
 */
package cn.talnotix.renrenli.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CardInfo() : Parcelable {
    @JsonProperty("id")
    var cardId: Long = 0L
    @JsonProperty("bank_en")
    var bankEn: String = ""
    @JsonProperty("card_no")
    var cardNo: String = ""
    @JsonProperty("card_holder")
    var cardHolder: String = ""
    /**
     * Bound to the JSON key zh by the annotation, so the property can be renamed without touching
     * the JSON as long as the annotation stays.
     */
    @JsonProperty("zh")
    var zhName: String = ""
    @JsonProperty("area_code")
    var areaCode: String =""

    constructor(parcel: Parcel) : this() {
        cardId = parcel.readLong()
        bankEn = parcel.readString()
        cardNo = parcel.readString()
        cardHolder = parcel.readString()
        zhName = parcel.readString()
        areaCode = parcel.readString()
    }

    /**
     * Must write the same six values in the same order the Parcel constructor reads them; a new
     * field has to be added at the same position on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(cardId)
        parcel.writeString(bankEn)
        parcel.writeString(cardNo)
        parcel.writeString(cardHolder)
        parcel.writeString(zhName)
        parcel.writeString(areaCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardInfo> {
        override fun createFromParcel(parcel: Parcel): CardInfo {
            return CardInfo(parcel)
        }

        override fun newArray(size: Int): Array<CardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
