/*
 * Carries a view's selected position through saved instance state. writeToParcel writes it after
 * the base state, and SavedStateCreator supplies CREATOR.
 */
package app.epg

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class GroupSavedState : View.BaseSavedState {
    @JvmField
    var selectedPosition: Int = 0

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The class-loader form lets the base state be read with the given loader.
     */
    constructor(parcel: Parcel, classLoader: ClassLoader?) : super(parcel, classLoader)

    constructor(superState: Parcelable) : super(superState)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(this.selectedPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupSavedState> = SavedStateCreator()
    }
}
