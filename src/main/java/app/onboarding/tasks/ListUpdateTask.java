package app.onboarding.tasks;

import java.util.ArrayList;

/**
 * Enregistrement en lot d'une liste d'entités et de leurs hashes de contenu.
 * mode 0 : via channelDao.
 * autre mode : via serieDao.
 * Les hashes ne sont enregistrés que si la liste n'est pas vide.
 */
public final class ListUpdateTask implements Runnable {

    public final M3uLoadTask owner;
    public final ArrayList entities;
    public final ArrayList contentHashes;
    public final int mode;

    public ListUpdateTask(M3uLoadTask owner, ArrayList entities, ArrayList contentHashes, int mode) {
        this.owner = owner;
        this.entities = entities;
        this.contentHashes = contentHashes;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                owner.channelDao.insertAll(entities);
                if (!contentHashes.isEmpty()) {
                    owner.contentHashDao.insertAll(contentHashes);
                }
                break;
            }
            default: {
                owner.serieDao.insertAll(entities);
                if (!contentHashes.isEmpty()) {
                    owner.contentHashDao.insertAll(contentHashes);
                }
                break;
            }
        }
    }
}
