/*
 * Applies a freshly loaded list of guide entries to the player's mini guide, discarding results
 * that no longer apply. A result is dropped when the activity is closing, when its request id
 * differs from the activity's counter, or when the mini guide is not ready. An empty list sets an
 * empty or error status, while a non-empty list either reselects a position in the unchanged list
 * or submits the new one and leaves selection to a DelayedTask.
 */
package app.epg;

import android.text.TextUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.List;

public final class EpgUpdateRunnable implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final long requestId;
    public final ArrayList epgItems;
    public final boolean hasSource;
    public final boolean showError;
    public final int scrollPosition;
    public final boolean reportResult;
    public final ChaineTVEntity channel;

    public EpgUpdateRunnable(VideoPlayerActivity_TV videoPlayerActivityTV, long request, ArrayList epg, boolean sourcePresent, boolean errorShown, int scrollPosition, boolean report, ChaineTVEntity chaineTVChannel, boolean ignoredFlag, long ignoredValue) {
        activity = videoPlayerActivityTV;
        requestId = request;
        epgItems = epg;
        hasSource = sourcePresent;
        showError = errorShown;
        this.scrollPosition = scrollPosition;
        reportResult = report;
        channel = chaineTVChannel;
    }

    @Override
    public void run() {
        VideoPlayerActivity_TV activi = activity;
        
        if (activi.isFinishing() || activi.isDestroyed()) {
            return;
        }
        
        // Only the latest request is applied: id 4 is ignored once the counter has reached 5.
        if (requestId != activi.requestCounter.get()) {
            return;
        }
        
        if (!activi.miniEpgReady || activi.miniEpgAdapter == null) {
            return;
        }

        ArrayList<EPGEntity> epg = epgItems;

        if (epg.isEmpty()) {
            // With a guide source and entries already shown, the shown list is kept with status 3;
            // otherwise the list is cleared and status 2 carries a message.
            if (hasSource && activi.miniEpgAdapter.getItemCount() > 0) {
                activi.setEpgStatus(3, null);
                activi.setEpgRefreshing(false);
            } else {
                // showError picks the guide error text over the no-guide text.
                String message = showError ? activi.getString(R.string.error_erreur_epg) : activi.getString(R.string.message_aucun_guide_des_programmes);
                activi.setEpgStatus(2, message);
                activi.setEpgRefreshing(false);
                activi.miniEpgAdapter.submitList(null);
            }
        } else {
            int currentScrollPosition = scrollPosition;
            if (currentScrollPosition < 0) {
                currentScrollPosition = 0;
            }

            boolean listAreEqual;
            List currentList = activi.miniEpgAdapter.getCurrentList();

            // Lists are equal when they are the same object, or have the same size and each pair
            // is the same reference or has equal id, start, stop and title.
            if (currentList == epg) {
                listAreEqual = true;
            } else if (currentList == null || currentList.size() != epg.size()) {
                listAreEqual = false;
            } else {
                listAreEqual = true;
                for (int i = 0; i < currentList.size(); i++) {
                    EPGEntity oldItem = (EPGEntity) currentList.get(i);
                    EPGEntity newItem = epg.get(i);
                    
                    boolean isDifferent = (oldItem == newItem) 
                        ? false 
                        : (oldItem == null || newItem == null) 
                            ? true 
                            : !(oldItem.id == newItem.id 
                                && TextUtils.equals(oldItem.start, newItem.start) 
                                && TextUtils.equals(oldItem.stop, newItem.stop)) 
                                ? true 
                                : !TextUtils.equals(oldItem.title, newItem.title);
                                
                    if (isDifferent) {
                        listAreEqual = false;
                        break;
                    }
                }
            }

            if (listAreEqual) {
                int itemCount = activi.miniEpgAdapter.getItemCount();
                // An equal list with no adapter items sets status 0 and returns early, skipping
                // the report step below.
                if (itemCount <= 0) {
                    activi.setEpgStatus(0, null);
                    activi.setEpgRefreshing(false);
                    return; // Sortie anticipée si la liste est vide et identique
                }
                
                // The position is kept inside the list: with 10 items a stored position of 15
                // becomes 9.
                int bounded = Math.max(0, Math.min(currentScrollPosition, itemCount - 1));
                activi.miniEpgAdapter.setSelectedPosition(bounded);
                activi.scrollToItem(bounded);
                activi.setEpgStatus(3, null);
                activi.setEpgRefreshing(false);
            } else {
                // pendingSelect is set before submitting; submitList runs the DelayedTask, which
                // receives the request id and position, once the new list is committed.
                activi.miniEpgAdapter.pendingSelect = true;
                DelayedTask runnable = new DelayedTask(activi, requestId, currentScrollPosition);
                activi.miniEpgAdapter.submitList((List) epg, runnable);
            }
        }

        // The report runs after both branches above, but not after the early returns.
        if (reportResult) {
            activi.updateView(1, true);
        }
        
        int channelId = channel.channelId;
    }
}
