/*
 * Collects header pairs in one flat list, with each name followed by its trimmed value, and turns
 * them into a SectionBinding array. add runs the ChannelListStore checks before storing,
 * addLenient stores directly, and removeAll drops pairs by name, ignoring case.
 */
package app.http

import d3.ChannelListStore
import v4.PlaylistSyncPayload
import wd.SectionBinding

 class HeadersBuilder(kind: Int) {
    /** Header names and values in alternating order, or tag entries. */
    @JvmField
    val namesAndValues: ArrayList<Any> = when (kind) {
        // Kind 1 presizes the list for 20 entries, which is 10 pairs; other kinds start with the
        // default capacity.
        1 -> ArrayList(20)
        else -> ArrayList()
    }

    fun add(name: String, value: String) {
        ChannelListStore.checkName(name)
        ChannelListStore.checkValue(value, name)
        addLenient(name, value)
    }

    fun addLenient(name: String, value: String) {
        namesAndValues.add(name)
        namesAndValues.add(value.trim())
    }

    @Suppress("UNCHECKED_CAST")
    fun build(): SectionBinding {
        return SectionBinding((namesAndValues as List<String>).toTypedArray())
    }

  fun removeAll(name: String) {
    var i = 0
    while (i < namesAndValues.size) {
      if (name.equals(namesAndValues[i] as String, ignoreCase = true)) {
        namesAndValues.removeAt(i) // name
        namesAndValues.removeAt(i) // value
        // Stepping back two cancels the following += 2, so the pair that shifted into index i is
        // checked as well: for [A,1,B,2], removing "a" leaves [B,2] and then checks B at 0.
        i -= 2
      }
      i += 2
    }
  }

    /** Returns the payload of the first entry whose class accepts [type]. */
    @Synchronized
    fun getTag(type: Class<*>): PlaylistSyncPayload? {
        for (i in namesAndValues.indices) {
            val currentTag = namesAndValues[i] as TagEntry<*>
            if (currentTag.dataClass.isAssignableFrom(type)) return currentTag.payload
        }
        return null
    }

}
