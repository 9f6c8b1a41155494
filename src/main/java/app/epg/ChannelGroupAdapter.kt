/*
 * Shows channel groups as focusable rows in a RecyclerView and tracks one selected group by its id
 * rather than by its position. The selection changes through setSelectedGroup, which rebinds only
 * the old and new rows. A click, a row gaining focus, or an outside caller can trigger it.
 * updateGroups and updateGroupsWithCounts swap the list and drop the selection if its group is
 * gone. Each bind first resets the recycled row, then fills the name, the count from
 * GroupCountCache and the colour dot, and wires click, long-click, focus and D-pad-right listeners
 * to the callbacks passed in.
 */
package app.epg

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity

class ChannelGroupAdapter(
    private val context: Context,
    val fragment: EpgFragment,
    var groups: List<GroupEntity>,
    val onGroupSelected: (GroupEntity) -> Any?,
    private val onGroupFocused: () -> Any?,
    val onGroupLongClick: (GroupEntity) -> Any?,
    private val onGroupKey: ((GroupEntity) -> Any?)? = null,
    val showCustomColor: Boolean = false
) : RecyclerView.Adapter<ChannelGroupAdapter.GroupViewHolder>() {

    /**
     * Id of the highlighted group, or null for none; onBindViewHolder compares each row's id
     * against it to set isSelected.
     */
    var selectedGroupId: Long? = null

    var reservedId: Long = 0L
    /**
     * Fixed at true, so a click always reaches onGroupSelected after the selection is updated.
     */
    val focusEnabled: Boolean = true

    /**
     * Null both for a null id and for an id absent from groups, so callers can skip
     * notifyItemChanged in either case; indexOfGroupId below returns -1 instead.
     */
    fun positionOfGroupId(id: Long?): Int? = id?.let { gid ->
        groups.indexOfFirst { it.id == gid }.takeIf { it != -1 }
    }

    fun indexOfGroupId(id: Long): Int = groups.indexOfFirst { it.id == id }

    /**
     * Only an id present in groups changes the selection; an unknown id leaves it as it was and
     * logs a warning.
     */
    fun selectGroupById(id: Long) {
        if (indexOfGroupId(id) != -1) {
            setSelectedGroup(id)
        } else {
            Log.w("ChannelGroupAdapter", "setSelectedGroupById: Groupe avec ID $id non trouvé dans la liste actuelle.")
        }
    }

    override fun getItemCount(): Int = groups.size

    override fun getItemId(position: Int): Long {
         return if (position >= 0 && position < groups.size) groups[position].id else RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        // Gives each group a view type taken from its id, so holders are only pooled among rows of
        // the same id; e.g. id 5 gives type 5, while id Int.MAX_VALUE + 3 also gives 3 and shares
        // a pool with id 3.
        return if (position >= 0 && position < groups.size) (groups[position].id % Int.MAX_VALUE).toInt() else 0
    }

    fun setSelectedGroup(groupId: Long?) {
        // An unchanged id returns at once, so repeated focus events cause no rebinding; otherwise
        // both rows are rebound so the old one loses isSelected and the new one gains it, and a
        // null position (no old selection, or id not in groups) skips that notify.
        if (groupId != selectedGroupId) {
            val oldId = selectedGroupId
            val oldPosition = positionOfGroupId(oldId)
            val newPosition = positionOfGroupId(groupId)

            selectedGroupId = groupId

            if (oldPosition != null) {
                notifyItemChanged(oldPosition) 
            }
            if (newPosition != null) {
                notifyItemChanged(newPosition) 
            }
            Log.d("ChannelGroupAdapter", "Groupe sélectionné mis à jour programmatiquement: $groupId")
        }
    }

    fun renameGroup(groupId: Long, newName: String): Boolean {
        val idx = indexOfGroupId(groupId)
        if (idx == -1) return false

        // Copie de la liste, puis remplacement de la référence 'groups'
        val updated = groups.toMutableList()
        // toMutableList copies the list but not its elements, so the GroupEntity edited here is
        // the same object any other holder of the old list sees.
        updated[idx].customName = newName
        groups = updated
        // The rebind shows the new name because display uses customName ahead of originalName.
        notifyItemChanged(idx)
        return true
    }

    /**
     * Met à jour la liste des groupes utilisée par l'adapter.
     * Appelle notifyDataSetChanged() car la structure de la liste change.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateGroups(newGroups: List<GroupEntity>) {
        // Sauvegarder l'ID sélectionné actuel avant de changer la liste
        val currentlySelectedId = selectedGroupId
        val previousSelectedPosition = positionOfGroupId(currentlySelectedId)

        // Mettre à jour la liste interne
        this.groups = newGroups

        // Vérifier si l'élément sélectionné existe toujours dans la nouvelle liste
        if (currentlySelectedId != null) {
            // A group missing from the new list clears the selection, so no stale id stays
            // highlighted; a kept id finds its new position when every row rebinds.
            if (newGroups.any { it.id == currentlySelectedId }) {
                // Le groupe sélectionné existe toujours. Son état visuel sera géré par notifyDataSetChanged.
                val currentPosition = positionOfGroupId(currentlySelectedId)
            } else {
                // Le groupe sélectionné n'existe plus dans la nouvelle liste, désélectionner.
                selectedGroupId = null
            }
        } 

        val currentSelectedPositionAfterUpdate = positionOfGroupId(selectedGroupId) 
        // Rebinds every row, so a kept selection shows at whatever position its group now has.
        notifyDataSetChanged() 
        Log.d("ChannelGroupAdapter", "Groupes mis à jour : ${newGroups.size} groupes.")
    }

    /**
     * Same list swap and selection check as updateGroups, with a log line when the selection is
     * dropped.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateGroupsWithCounts(newGroups: List<GroupEntity>, _newCounts: Map<Long, Int>) {
        val currentlySelectedId = selectedGroupId
        val previousSelectedPosition = positionOfGroupId(currentlySelectedId)

        this.groups = newGroups

        if (currentlySelectedId != null) {
            if (newGroups.any { it.id == currentlySelectedId }) {
                val currentPosition = positionOfGroupId(currentlySelectedId)
            } else {
                Log.d("ChannelGroupAdapter", "Le groupe sélectionné ($currentlySelectedId) n'est plus dans la liste. Déselection.")
                selectedGroupId = null
            }
        }

        val currentSelectedPositionAfterUpdate = positionOfGroupId(selectedGroupId)
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // A position outside groups is logged and the row is left untouched.
        if (position < 0 || position >= groups.size) {
            Log.e("ChannelGroupAdapter", "Position invalide: $position, taille: ${groups.size}")
            return
        }

        val group = groups[position]
        val groupId = group.id
        val displayName = group.customName ?: group.originalName

        // 1) CLEAR: on remet toute la vue dans un état neutre
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnFocusChangeListener(null)
        holder.itemView.setOnKeyListener(null)
        holder.itemView.setSelected(false)

        // Reset animations/transformations
        holder.itemView.animate().cancel()
        holder.itemView.alpha = 1f
        holder.itemView.translationX = 0f
        holder.itemView.translationY = 0f
        holder.itemView.scaleX = 1f
        holder.itemView.scaleY = 1f
        holder.itemView.rotation = 0f

        val title = holder.title
        title.animate().cancel()
        title.alpha = 1f
        title.translationX = 0f
        title.translationY = 0f
        title.scaleX = 1f
        title.scaleY = 1f
        title.rotation = 0f

        val count = holder.count
        count.animate().cancel()
        count.alpha = 1f
        count.translationX = 0f
        count.translationY = 0f
        count.scaleX = 1f
        count.scaleY = 1f
        count.rotation = 0f

        title.text = displayName
        val option = AppUtils.getOption(holder.itemView.context)
        AppUtils.applyOption(title, option, 3)

        val colorDot = holder.colorDot
        if (colorDot != null) {
            // Only custom groups show the dot: VISIBLE with the parsed colour, INVISIBLE but
            // keeping its space when the accent is null or blank, and GONE for non-custom groups.
            if (group.isCustom) {
                val accentColor = group.accentColor
                // Couleur de repli si la couleur du groupe est invalide
                val color: Int? = if (!accentColor.isNullOrBlank()) {
                    runCatching { Color.parseColor(accentColor) }.getOrElse { Color.parseColor("#FFB300") }
                } else {
                    null
                }
                if (color != null) {
                    colorDot.visibility = View.VISIBLE
                    colorDot.setBackgroundColor(color)
                } else {
                    colorDot.visibility = View.INVISIBLE
                }
            } else {
                colorDot.visibility = View.GONE
            }
        }

        val channelCount = GroupCountCache.getCount(groupId)
        // Any negative cached count hides the number but keeps its space; e.g. -1 is hidden, while
        // 0 is shown as "0".
        if (channelCount >= 0) {
            count.text = channelCount.toString()
            count.visibility = View.VISIBLE
        } else {
            count.visibility = View.INVISIBLE
        }
        AppUtils.applyOption(count, option, 4)

        // Compared by id, not position, so the highlight follows the group when the list is
        // reordered.
        holder.itemView.isSelected = selectedGroupId == groupId

        holder.itemView.setOnClickListener {
            // The position is read at click time rather than at bind time because the row may have
            // moved since; NO_POSITION or an index past a shrunken list ignores the click.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION && index < groups.size) {
                val clicked = groups[index]
                setSelectedGroup(clicked.id)
                if (focusEnabled) {
                    onGroupSelected(clicked)
                }
            }
        }
        // Returns true only when a group was resolved, so an unresolved row lets the long press
        // fall through to default handling.
        holder.itemView.setOnLongClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION && index < groups.size) {
                onGroupLongClick(groups[index])
                true
            } else {
                false
            }
        }
        // Focus alone moves the selection, so D-pad navigation highlights each row it lands on;
        // this uses the groupId captured at bind, unlike the click listeners.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onGroupFocused()
                setSelectedGroup(groupId)
            }
        }
        // Fires onGroupKey on every ACTION_DOWN of D-pad right, so holding the key repeats it;
        // returning false lets the key still reach default focus handling.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            val index = holder.bindingAdapterPosition
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                index != RecyclerView.NO_POSITION && index < groups.size
            ) {
                onGroupKey?.invoke(groups[index])
            }
            false
        }
    }

	// Méthode pour créer les view holders
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
		// Inflates the same layout for every view type; viewType only keeps holders apart in the
		// recycled pool.
		val itemView = LayoutInflater.from(context).inflate(
			R.layout.drawer_group_item_tv, parent, false
		)
		return GroupViewHolder(itemView)
	}

    /** Puts the selection back on [groupId]; -1 clears it. */
    fun resetSelection(groupId: Long) {
        // Any other id is passed on even when absent from groups; the selection then holds that
        // id, but no row is rebound for it.
        setSelectedGroup(groupId.takeIf { it != -1L })
    }

    /** A group row: its name, its channel count and the colour dot of a custom group. */
    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: android.widget.TextView = itemView.findViewById(R.id.tvGroupName)
        val count: android.widget.TextView = itemView.findViewById(R.id.tvGroupCount)
        /**
         * Typed nullable, and bind skips all dot handling when findViewById finds none.
         */
        val colorDot: View? = itemView.findViewById(R.id.viewAccent)
    }
}
