/*
 * Carries one battery test standard, meaning a position, standard text, unit and integer max and
 * min bounds, so it can be passed between Android components. writeToParcel and CREATOR must keep
 * the same field order.
 */
package com.renvenix.baselib.bean

import android.os.Parcel
import android.os.Parcelable

data class BatteryStandBean(
    var position: Int,
    var standard: String,
    var unit: String,
    /**
     * 最大值
     */
    var max: Int,
    /**
     * 最小值
     */
    var min: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(standard)
        parcel.writeString(unit)
        parcel.writeInt(max)
        parcel.writeInt(min)
    }

    companion object CREATOR : Parcelable.Creator<BatteryStandBean> {
        /**
         * Reads int, string, string, int, int, mirroring writeToParcel. The !! assumes both
         * strings were written non-null, which the non-nullable properties ensure.
         */
        override fun createFromParcel(parcel: Parcel): BatteryStandBean {
            return BatteryStandBean(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<BatteryStandBean?> {
            return arrayOfNulls(size)
        }
    }
}
