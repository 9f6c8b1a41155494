package app.epg;

/**
 * Attend que le support d'une section soit disponible pour lui transmettre la tâche en attente.
 */
public final class ScrollRetryTask implements Runnable{
    public final FilmsListAdapter owner;
    public final long playlistId;
    public final ResultCallback2 pendingTask;
    /**
     * Shared counter array, so reposts continue the same count; the holder is checked at most 11
     * times, 40 ms apart.
     */
    public final int[] attempts;
    public final int offset;

    public ScrollRetryTask(FilmsListAdapter owner, long playlistId, ResultCallback2 task, int[] counter, int offset) {
        this.owner = owner;
        this.playlistId = playlistId;
        this.pendingTask = task;
        this.attempts = counter;
        this.offset = offset;
    }

    @Override
    public final void run() {
        // The holder for a section appears here only after it has been bound.
        SectionViewHolder2 target = (SectionViewHolder2) owner.holdersById.get(playlistId);
        if (target != null) {
            pendingTask.onResult(target);
            return;
        }
        if (attempts[0] < 10) {
            // Incrémenter le compteur de tentatives
            int newCount = attempts[0] + 1;
            attempts[0] = newCount;
            // Réessayer après un court délai
            owner.recyclerView.postDelayed(this, 40L);
        } else if (!owner.recyclerView.hasFocus()) {
            // Nombre de tentatives épuisé : redonner le focus à la liste
            owner.recyclerView.requestFocus();
            // The pending focus is cleared only if it still refers to this id and offset, so a
            // newer request is not discarded.
            if (owner.pendingItemId == playlistId && owner.requestCounter == offset) {
                owner.pendingItemId = -1;
            }
        } else {
            // Déjà focusé — libérer la cible si elle est toujours celle en attente
            if (owner.pendingItemId == playlistId && owner.requestCounter == offset) {
                owner.pendingItemId = -1;
            }
        }
    }
}
