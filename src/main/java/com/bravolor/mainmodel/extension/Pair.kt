/*
 * A generic data pair that can travel in a Bundle. writeToParcel writes both values with
 * writeValue, and CREATOR reads them back in the same order with this class's loader. Each value
 * must therefore be a type that Parcel.writeValue supports.
 */
package com.bravolor.mainmodel.extension

import android.os.Parcel
import android.os.Parcelable

// A pair that can be parcelled and stored as JSON (fields "first" and "second").
data class Pair<A, B>(val first: A, val second: B) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(first)
        dest.writeValue(second)
    }

    companion object CREATOR : Parcelable.Creator<Pair<*, *>> {
        override fun createFromParcel(parcel: Parcel): Pair<*, *> {
            val loader = Pair::class.java.classLoader
            return Pair(parcel.readValue(loader), parcel.readValue(loader))
        }

        override fun newArray(size: Int): Array<Pair<*, *>?> = arrayOfNulls(size)
    }
}
