/*
 * Represents one cart entry with price, purchase limit, quantity, ids, names and specification.
 * Jackson fills it from JSON, and it moves through a Parcel. The checked flag has no JSON key
 * annotation; it is parcelled and takes part in equals and hashCode. equals and hashCode use the
 * same twelve fields, leaving goodsCount out.
 */
package cn.talnotix.renrenli.entities

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class CartGoods() : Parcelable {


    //标记该购物车中商品的选中状态
    var checked: Boolean = false

    @JsonProperty("price")
    var price: Double = 0.0

    @JsonProperty("limit")
    var limit: Int = 0

    @JsonProperty("goods_count")
    var goodsCount: Int = 0

    @JsonProperty("id")
    var cartId: Long = 0

    @JsonProperty("uid")
    var userId: Long = 0

    @JsonProperty("shop_id")
    var shopId: Long = 0

    @JsonProperty("goods_id")
    var goodsId: Long = 0

    @JsonProperty("pic_id")
    var picId: Long = 0

    @JsonProperty("goods_name")
    var goodsName: String = ""

    @JsonProperty("shop_name")
    var shopName: String = ""

    @JsonProperty("postage")
    var postage: Double = 0.0

    /**
     * The only nullable property: it starts as an empty string, may become null from JSON, and
     * equals, hashCode and the parcel all accept null.
     */
    @JsonProperty("specification")
    var specification: String? = ""

    /**
     * Two entries that differ only in goodsCount are equal. Because checked is compared, toggling
     * it changes both equality and the hash. An entry stored in a HashSet or used as a HashMap key
     * must therefore be removed before the toggle and added back after.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CartGoods

        if (checked != other.checked) return false
        if (limit != other.limit) return false
        if (cartId != other.cartId) return false
        if (userId != other.userId) return false
        if (shopId != other.shopId) return false
        if (goodsId != other.goodsId) return false
        if (picId != other.picId) return false
        if (price != other.price) return false
        if (postage != other.postage) return false
        if (goodsName != other.goodsName) return false
        if (shopName != other.shopName) return false
        if (specification != other.specification) return false
        return true
    }

    override fun hashCode(): Int {
        // Starts from Boolean.hashCode (1237 for false, 1231 for true) and folds in each field
        // with multiplier 31; for checked false and limit 2, the next step gives 31 * 1237 + 2 =
        // 38349.
        var result = checked.hashCode()
        result = 31 * result + limit
        result = 31 * result + cartId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + shopId.hashCode()
        result = 31 * result + goodsId.hashCode()
        result = 31 * result + picId.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + postage.hashCode()
        result = 31 * result + goodsName.hashCode()
        result = 31 * result + shopName.hashCode()
        // A null specification contributes 0 to the hash.
        result = 31 * result + (specification?.hashCode() ?: 0)
        return result
    }

    /**
     * Reads a byte, two ints, five longs, two doubles, then three strings, exactly the order
     * writeToParcel writes; any mismatch shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        checked = parcel.readByte() != 0.toByte()
        limit = parcel.readInt()
        goodsCount = parcel.readInt()
        cartId = parcel.readLong()
        userId = parcel.readLong()
        shopId = parcel.readLong()
        goodsId = parcel.readLong()
        picId = parcel.readLong()
        price = parcel.readDouble()
        postage = parcel.readDouble()
        goodsName = parcel.readString()
        shopName = parcel.readString()
        specification = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // checked is sent as one byte, 1 or 0, and read back as true for any nonzero byte.
        parcel.writeByte(if (checked) 1 else 0)
        parcel.writeInt(limit)
        parcel.writeInt(goodsCount)
        parcel.writeLong(cartId)
        parcel.writeLong(userId)
        parcel.writeLong(shopId)
        parcel.writeLong(goodsId)
        parcel.writeLong(picId)
        parcel.writeDouble(price)
        parcel.writeDouble(postage)
        parcel.writeString(goodsName)
        parcel.writeString(shopName)
        parcel.writeString(specification)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * As the named companion, CREATOR becomes the static field that Android uses to rebuild a
     * CartGoods from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CartGoods> {
        override fun createFromParcel(parcel: Parcel): CartGoods {
            return CartGoods(parcel)
        }

        override fun newArray(size: Int): Array<CartGoods?> {
            return arrayOfNulls(size)
        }
    }
}
