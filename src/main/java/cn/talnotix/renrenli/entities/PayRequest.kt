/*
 * Carries the payment amounts, order string and description between Android components as a
 * Parcelable; every field defaults to zero or an empty string.
 */
package cn.talnotix.renrenli.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * 发送的支付信息
 */
data class PayRequest(
        val money: Double = 0.0,
        val discount: Double = 0.0,
        val balance: Double = 0.0,
        val gold: Double = 0.0,
        val orders: String = "",
        val des: String = "") : Parcelable {
    /**
     * Reads the four doubles and then the two strings in the same order writeToParcel writes them;
     * changing one order without the other mixes up the fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(money)
        parcel.writeDouble(discount)
        parcel.writeDouble(balance)
        parcel.writeDouble(gold)
        parcel.writeString(orders)
        parcel.writeString(des)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds the static field it uses to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<PayRequest> {
        override fun createFromParcel(parcel: Parcel): PayRequest {
            return PayRequest(parcel)
        }

        override fun newArray(size: Int): Array<PayRequest?> {
            return arrayOfNulls(size)
        }
    }
}
