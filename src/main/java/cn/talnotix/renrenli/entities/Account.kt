/*
 * Holds one user's account figures, four whole-number counters and ten floating-point amounts.
 * Jackson fills it from a JSON object, and it moves between Android components as a Parcel.
 * Jackson builds it through the no-argument constructor and sets each property by its
 * @JsonProperty key, so any key absent from the JSON leaves that field at zero. Android rebuilds
 * it by calling CREATOR.createFromParcel, which runs the Parcel constructor against what
 * writeToParcel wrote.
 */
package cn.talnotix.renrenli.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped rather than failing deserialization, so extra fields in a response
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Account() : Parcelable {
    @JsonProperty("uid")
    var userId = 0L
    @JsonProperty("point")
    var point = 0L

    @JsonProperty("plate_to_return_weight")
    var plateToReturnWeight = 0L
    @JsonProperty("total_weight")
    var totalWeight = 0L

    /**
     * Amounts are Double, so a value such as 0.1 is held only approximately, and sums of these
     * amounts can carry rounding error.
     */
    @JsonProperty("r_money")
    var rMoney = 0.0
    @JsonProperty("x_money")
    var xMoney = 0.0
    @JsonProperty("y_money")
    var yMoney = 0.0
    @JsonProperty("y_money_frz")
    var yMoneyFrz = 0.0
    @JsonProperty("h_money")
    var hMoney = 0.0

    @JsonProperty("total_trans")
    var totalTrans = 0.0
    @JsonProperty("total_return")
    var totalReturn = 0.0
    @JsonProperty("return_ave_weight")
    var returnAveWeight = 0.0

    @JsonProperty("plate_to_return_money")
    var plateToReturnMoney = 0.0
    @JsonProperty("ex_plate_to_return_money")
    var exPlateToReturnMoney = 0.0

    /**
     * Reads must follow writeToParcel's sequence exactly: four longs, then ten doubles, with
     * plateToReturnMoney and exPlateToReturnMoney after yMoneyFrz rather than in declaration
     * order. Reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readLong()
        point = parcel.readLong()
        plateToReturnWeight = parcel.readLong()
        totalWeight = parcel.readLong()
        rMoney = parcel.readDouble()
        xMoney = parcel.readDouble()
        yMoney = parcel.readDouble()
        yMoneyFrz = parcel.readDouble()
        plateToReturnMoney = parcel.readDouble()
        exPlateToReturnMoney = parcel.readDouble()
        totalTrans = parcel.readDouble()
        totalReturn = parcel.readDouble()
        returnAveWeight = parcel.readDouble()
        hMoney = parcel.readDouble()
    }

    /**
     * Writes the longs before the doubles, in the order the Parcel constructor reads them back;
     * the flags argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(userId)
        parcel.writeLong(point)
        parcel.writeLong(plateToReturnWeight)
        parcel.writeLong(totalWeight)
        parcel.writeDouble(rMoney)
        parcel.writeDouble(xMoney)
        parcel.writeDouble(yMoney)
        parcel.writeDouble(yMoneyFrz)
        parcel.writeDouble(plateToReturnMoney)
        parcel.writeDouble(exPlateToReturnMoney)
        parcel.writeDouble(totalTrans)
        parcel.writeDouble(totalReturn)
        parcel.writeDouble(returnAveWeight)
        parcel.writeDouble(hMoney)
    }

    /**
     * Returning 0 declares that the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on Account, which is
     * where the Parcelable machinery looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<Account> {
        override fun createFromParcel(parcel: Parcel): Account {
            return Account(parcel)
        }

        override fun newArray(size: Int): Array<Account?> {
            return arrayOfNulls(size)
        }
    }
}
