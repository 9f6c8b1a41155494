package com.albevo.wave_iptv

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.albevo.wave_iptv.entity.GroupEntity

class ChannelGroupAdapter(
    private val context: Context,
    private val fragment: EpgFragment,
    private var groups: List<GroupEntity>,
    private val onGroupSelected: (GroupEntity) -> Unit,
    private val onLeftKeyPress: (() -> Unit)? = null,
    private val focusSelectionEnabled: Boolean = false,
    // Callback appelé lors du focus sur un groupe (pour le preview dans le drawer et la vue intégrée)
    private val onGroupFocused: ((GroupEntity) -> Unit)? = null,
    // Flag pour indiquer si on est dans le menu intégré
    private val isIntegratedMenu: Boolean = false
) : RecyclerView.Adapter<ChannelGroupAdapter.ViewHolder>() {

    // Variable mutable pour l'ID du groupe actuellement sélectionné
    var currentSelectedGroupId: Long? = null
        /**
         * Outside code must go through setSelectedGroupId or setSelectedGroupById, which also
         * refresh the affected rows.
         */
        private set // Permet la lecture, la modification passe par les méthodes de l'adapter

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val groupName: TextView = view.findViewById(R.id.tvGroupName)
        val groupCount: TextView = view.findViewById(R.id.tvGroupCount)
    }

    @Suppress("DEPRECATION")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.drawer_group_item_tv, parent, false)
        return ViewHolder(view)
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Bounds check
        if (position < 0 || position >= groups.size) {
            // Logs and leaves the holder as it was bound before, rather than throwing on a stale
            // position.
            android.util.Log.e("ChannelGroupAdapter", "Position invalide: $position, taille: ${groups.size}")
            return
        }

        val group = groups[position]
        val groupId = group.id
        val groupName = group.customName ?: group.originalName

        // Nettoyage initial
        holder.itemView.setOnClickListener(null)
        // Recycled holders keep old listeners and selection, so everything is reset before binding
        // the new group.
        holder.itemView.setOnFocusChangeListener(null)
        holder.itemView.setOnKeyListener(null)
        holder.itemView.isSelected = false
        holder.groupName.text = groupName

        // Presentation du nombre de chaines
        val count = com.albevo.wave_iptv.GroupCountCache.getCount(groupId)
        // A negative count means none is known yet; INVISIBLE keeps the row layout stable where
        // GONE would shift it.
        if (count >= 0) {
            holder.groupCount.text = count.toString()
            holder.groupCount.visibility = View.VISIBLE
        } else {
            holder.groupCount.visibility = View.INVISIBLE
        }

        // Gestion de la sélection
        val isSelectedByIdResult = (currentSelectedGroupId == groupId)
        // *** FORCER la sélection basée sur l'ID ***
        holder.itemView.isSelected = isSelectedByIdResult

        // --- Listener de Clic ---
        holder.itemView.setOnClickListener {
            // Reads the live position at click time because the bound position can be stale after
            // list changes.
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition != RecyclerView.NO_POSITION && currentPosition < groups.size) {
                val clickedGroup = groups[currentPosition]
                // Met à jour la sélection INTERNE et notifie le fragment
                currentSelectedGroupId = clickedGroup.id // Mise à jour de l'état interne
                onGroupSelected(clickedGroup) // Appel au callback
            }
        }

        // --- Listener de Focus ---
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            // Applique/retire l'état sélectionné standard pour le dessin (via le sélecteur de fond/texte)
            view.isSelected = hasFocus

            // Si l'élément prend le focus, on met à jour l'ID interne ici aussi.
            if (hasFocus) {
                // Mise à jour de l'état interne lors du gain de focus.
                val oldPosition = findPositionById(currentSelectedGroupId)
                currentSelectedGroupId = groupId
                if (oldPosition != null && oldPosition != holder.bindingAdapterPosition) {
                    view.post { notifyItemChanged(oldPosition) }
                }

                // Appeler le callback de focus pour le preview (si activé)
                if (focusSelectionEnabled) {
                    // The position is checked again, since the list may have been replaced after
                    // this row was bound.
                    val currentPosition = holder.bindingAdapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION && currentPosition < groups.size) {
                        val focusedGroup = groups[currentPosition]
                        // On passe l'objet GroupEntity qui a pris le focus
                        onGroupFocused?.invoke(focusedGroup)
                    }
                }
            }
        } // Le fragment recevra cet appel via le callback si défini

        // --- Listener de Touches ---
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN)
            {
                when (keyCode) {
                    // In the drawer, RIGHT is not consumed, so the default focus search can move
                    // out of the list.
                    KeyEvent.KEYCODE_DPAD_RIGHT ->
                        if (isIntegratedMenu) {
                            fragment.handleIntegratedMenuKeyDown(keyCode)
                        } else {
                            return@setOnKeyListener false
                        }
                    // LEFT is always consumed, even without a callback, so focus never leaves by
                    // the left.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                                onLeftKeyPress?.let { cb -> cb() }
                    }
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // The fragment handler's result decides whether UP or DOWN is consumed.
                        return@setOnKeyListener if (isIntegratedMenu) {
                            fragment.handleIntegratedMenuKeyDown(keyCode)
                        } else {
                            fragment.handleDrawerKeyDown(keyCode)
                        }
                    }

                  else -> return@setOnKeyListener false
                }
                // Keys that reach here, RIGHT in the integrated menu and LEFT, count as handled.
                true
            } else {
                // Only ACTION_DOWN is handled; ACTION_UP and repeats pass through unhandled.
                false
            }
        }
    } // Fin onBindViewHolder

    override fun getItemCount() = groups.size

    override fun getItemId(position: Int): Long {
        if (position < 0 || position >= groups.size) {
            // Out-of-range positions return NO_ID instead of throwing.
            return RecyclerView.NO_ID
        }
        return groups[position].id
    }

    override fun getItemViewType(position: Int): Int {
        if (position < 0 || position >= groups.size) {
            return 0
        }
        val id = groups[position].id
        // Each group id gets its own view type, so holders are reused only for the same group. For
        // example, id 2147483648 maps to 1. Ids that share a remainder share a type.
        return (id % Int.MAX_VALUE).toInt()
    }

    // Cette méthode publique est utilisée pour mettre à jour la sélection par ID
     @Suppress("unused")
    fun setSelectedGroupId(newId: Long?) {
        // Does nothing when the id is unchanged, which avoids extra notifications.
        if (newId != currentSelectedGroupId) {
            // The old position has to be found before the id changes, or the previous row would
            // keep its highlight.
            val oldPosition = findPositionById(currentSelectedGroupId)
            val newPosition = findPositionById(newId)

            currentSelectedGroupId = newId // Met à jour l'état interne

            // Notifier pour mettre à jour les backgrounds si nécessaire
            if (oldPosition != null) notifyItemChanged(oldPosition)
            if (newPosition != null) notifyItemChanged(newPosition)
            android.util.Log.d("ChannelGroupAdapter", "Groupe sélectionné mis à jour programmatiquement: $newId")
        }
    }

    // Sélectionne un groupe uniquement s'il est présent dans la liste actuelle
    fun setSelectedGroupById(groupId: Long) {
        // Checks membership first so the selection never points to an id that is not in the list.
        if (getPositionForGroupId(groupId) != -1) {
            setSelectedGroupId(groupId)
        } else {
            Log.w("ChannelGroupAdapter", "setSelectedGroupById: Groupe avec ID $groupId non trouvé dans la liste actuelle.")
        }
    }

    fun getGroupAtPosition(position: Int): GroupEntity? {
        if (position >= 0 && position < groups.size) {
            return groups[position]
        }
        return null
    }

    fun getGroupsList(): List<GroupEntity> {
        // Returns the adapter's own reference, not a copy.
        return groups
    }

    fun getTotalGroupsCount(): Int {
        return groups.size
    }

    fun getPositionForGroupId(groupId: Long): Int {
        return groups.indexOfFirst { it.id == groupId }
    }

    @Suppress("DEPRECATION")
    fun updateGroups(newGroups: List<GroupEntity>) {
        // The result is discarded. This call has no effect on state.
        findPositionById(currentSelectedGroupId)

        // --- 1. Mettre à jour la liste interne ---
        groups = newGroups

        // --- 2. Vérifier si l'ID sélectionné existe toujours ---
        currentSelectedGroupId?.let { idToKeep ->
            val selectedStillExists = newGroups.any { it.id == idToKeep }
            if (!selectedStillExists) {
                // Dropping a selection whose id is gone stops a later list from highlighting it by
                // chance.
                currentSelectedGroupId = null // Déselectionner si l'ID n'existe plus
            }
        }
        // Si currentSelectedGroupId était null et le reste, on le laisse null.

        findPositionById(currentSelectedGroupId)

        // --- 3. Notifier le RecyclerView ---
        // Utiliser notifyDataSetChanged car la liste de base a changé.
        notifyDataSetChanged()

        android.util.Log.i("ChannelGroupAdapter" , "Groupes mis à jour : ${newGroups.size} groupes.")
        // --- Les comptes sont gérés séparément par updateCounts ---
    }

    // Gestion de la sélection ID dans la mise à jour
    fun updateGroupsAndCounts(newGroups: List<GroupEntity>, newCounts: Map<Long, Int>) {
        // 1. Mettre à jour la liste de groupes de base
         findPositionById(currentSelectedGroupId) // Juste pour info avant mise à jour
        // The list is replaced before the selection check, so that check runs against the new
        // groups.
        groups = newGroups // Mise à jour de la liste interne

        // --- GESTION DE LA SÉLECTION BASÉE SUR L' ID LORS DE LA MISE À JOUR ---
        // Vérifier si l'ID sélectionné existe toujours dans la nouvelle liste
        if (currentSelectedGroupId != null) {
            val selectedGroupStillExists = newGroups.any { it.id == currentSelectedGroupId }
            if (!selectedGroupStillExists) {
                 android.util.Log.d("ChannelGroupAdapter", "Le groupe sélectionné (${currentSelectedGroupId}) n'est plus dans la liste. Déselection.")
                currentSelectedGroupId = null // Déselectionner si l'ID n'existe plus
            }
        }
         findPositionById(currentSelectedGroupId) // Juste pour info après mise à jour

        // 2. Appliquer les nouveaux comptes dans le cache avant de notifyDataSetChanged
        try {
            for ((groupId, count) in newCounts) {
                // Counts are written before notifyDataSetChanged so that rebinding reads them. A
                // failure stops the loop and leaves only part of the counts applied.
                com.albevo.wave_iptv.GroupCountCache.setCountForGroup(groupId, count)
            }
        } catch (ignored: Exception) {
        }

        // Called even if writing the counts failed, so the group list still refreshes.
        notifyDataSetChanged()
    }


    // --- Helper pour trouver la position d'un ID ---
    private fun findPositionById(id: Long?): Int? {
        if (id == null) return null
        // Returns null instead of -1, which lets callers skip notifyItemChanged.
        val index = groups.indexOfFirst { it.id == id }
        return if (index != -1) index else null
    }

     // Helper pour obtenir l'ID du premier élément (peut être null si la liste est vide)
     fun getFirstVisibleGroupId(): Long? {
         // Returns the first group in the list, whatever is on screen; null when there are no
         // groups.
         return groups.firstOrNull()?.id
     }

    // --- Mise à jour des counts ---
    @Suppress("DEPRECATION")
    fun updateCounts(newCounts: Map<Long, Int>) {
        try {
            // Mettre à jour le shared cache
            for ((groupId, count) in newCounts) {
                    // An exception here stops the remaining updates and is then ignored.
                    com.albevo.wave_iptv.GroupCountCache.setCountForGroup(groupId, count)
            }
        } catch (ignored: Exception) {
        }

        if (itemCount > 0) {
            // Rebinds every row only to refresh the counts; the list structure is untouched.
            notifyItemRangeChanged(0, itemCount)
        }
    }

}
