/*
 * Rebuilds GroupSavedState from a Parcel. After the constructor has read its part, the next int
 * becomes selectedPosition; the overloads with and without a class loader read alike.
 */
package app.epg

import android.os.Parcel
import android.os.Parcelable

class SavedStateCreator : Parcelable.ClassLoaderCreator<GroupSavedState> {
    override fun createFromParcel(source: Parcel, loader: ClassLoader?): GroupSavedState {
        val state = GroupSavedState(source, loader)
        state.selectedPosition = source.readInt()
        return state
    }

    override fun createFromParcel(source: Parcel): GroupSavedState {
        val state = GroupSavedState(source)
        state.selectedPosition = source.readInt()
        return state
    }

    override fun newArray(size: Int): Array<GroupSavedState?> {
        return arrayOfNulls<GroupSavedState>(size)
    }
}
