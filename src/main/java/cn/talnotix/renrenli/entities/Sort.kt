/*
 * Describes a category tree node that is filled from JSON and also passed through Parcels. Child
 * nodes and banners use custom JSON deserializers. The Parcel path writes and reads the same
 * fields, recursing into the children.
 */
package cn.talnotix.renrenli.entities

import android.os.Parcel
import android.os.Parcelable

import cn.talnotix.renrenli.parser.SortBannerParser
import cn.talnotix.renrenli.parser.SortParser

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * 好物分类信息
 */
class Sort() : Parcelable {
        @JsonProperty("name")
        var name: String = ""
        @JsonProperty("id")
        var id: Long = 0
        @JsonProperty("icon")
        var icon: Long = 0
        @JsonProperty("nodes")
        @JsonDeserialize(using = SortParser::class)
        var nodes: List<Sort>? = null
        @JsonProperty("carousl")
        @JsonDeserialize(using = SortBannerParser::class)
        var carousel: List<AdBanner>? = null

    /**
     * Reads id, icon, name, children and banners in the order writeToParcel writes them, which
     * differs from the declaration order; each child Sort is rebuilt through this same
     * constructor.
     */
    constructor(parcel: Parcel) : this() {
            id = parcel.readLong()
            icon = parcel.readLong()
            name = parcel.readString()
            nodes = parcel.createTypedArrayList(Sort)
            carousel = parcel.createTypedArrayList(AdBanner.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(icon)
        parcel.writeString(name)
        // A null list is written as a marker and read back as null, so absent children or banners
        // stay null after the round trip.
        parcel.writeTypedList(nodes)
        parcel.writeTypedList(carousel)
    }

    companion object CREATOR : Parcelable.Creator<Sort> {
        override fun createFromParcel(parcel: Parcel): Sort {
            return Sort(parcel)
        }

        override fun newArray(size: Int): Array<Sort?> {
            return arrayOfNulls(size)
        }
    }

}
