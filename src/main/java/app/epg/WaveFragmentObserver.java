/*
 * androidx.lifecycle Observer for a section-based browse fragment, with the mode deciding which
 * value it handles. Mode 0 applies a section list config: tab selection, a copied list of
 * sections, the hero items and initial focus. Mode 1 shows the playlist name. Mode 2 handles
 * changes to the selected playlist id and the default mode handles changes to the selected user
 * id; both reload through the fragment's view model.
 */
package app.epg;

import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.zalririx.ChannelEntry;
import app.zalririx.ZalriRixSection;
import app.zalririx.SectionListConfig;

import java.util.ArrayList;
import java.util.Iterator;

public final class WaveFragmentObserver implements Observer {
    private final int mode;
    private final ZalriRixFragment fragment;

    public WaveFragmentObserver(ZalriRixFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (mode) {
            case 0: {
                SectionListConfig cfg = (SectionListConfig) value;
                ZalriRixFragment fragment = this.fragment;
                // Order 1 selects the films tab; any other order selects the series tab.
                boolean isFilms = cfg.order == 1;
                fragment.filmsTab.setSelected(isFilms);
                fragment.seriesTab.setSelected(!isFilms);
                ArrayList<ZalriRixSection> sections = (ArrayList) fragment.sections;
                sections.clear();
                Iterator iterator = cfg.items.iterator();

                while (iterator.hasNext()) {
                    ZalriRixSection section = (ZalriRixSection) iterator.next();
                    // Each section is rebuilt with its own copy of the card list, so later changes
                    // to the config's card lists do not reach the fragment's sections.
                    sections.add(new ZalriRixSection(section.order, section.title, new ArrayList(section.cards)));
                }

                // When the adapter or recycler does not exist yet, the adapter update is skipped,
                // but the sections already hold the new data.
                if (fragment.sectionsAdapter != null && fragment.sectionsRecycler != null) {
                    ListAdapterTask sectionsTask = new ListAdapterTask(fragment, 1);
                    // While the recycler reports isComputingLayout() true, the adapter update is posted rather
                    // than run inline.
                    if (fragment.sectionsRecycler.isComputingLayout()) fragment.sectionsRecycler.post(sectionsTask);
                    else sectionsTask.run();
                }

                ArrayList<ChannelEntry> flatItems = (ArrayList) fragment.flatItems;
                flatItems.clear();
                flatItems.addAll(cfg.secondaryItems);
                // Selection goes back to the first hero item on every config update.
                fragment.selectedIndex = 0;

                // With no hero items, the current card, the backdrop image and any pending
                // clearRunnable callbacks are removed, and the hero collapses.
                if (flatItems.isEmpty()) {
                    fragment.currentCard = null;
                    fragment.heroContainer.setVisibility(View.GONE);
                    if (fragment.heroBackdrop != null) {
                        fragment.heroBackdrop.setImageDrawable(null);
                        fragment.heroBackdrop.setVisibility(View.GONE);
                    }
                    fragment.setHeroHeight(false);
                    fragment.mainHandler.removeCallbacks(fragment.clearRunnable);
                } else {
                    fragment.heroContainer.setVisibility(View.VISIBLE);
                    if (fragment.heroBackdrop != null) fragment.heroBackdrop.setVisibility(View.VISIBLE);
                    fragment.setHeroHeight(true);
                    // The first item is shown at once and auto-advance is scheduled from it.
                    fragment.showHero((ChannelEntry) flatItems.get(0), true);
                    fragment.scheduleAutoAdvance();
                    
                    // Focus moves to the watch button only when nothing inside the fragment's view
                    // already has focus; once focusRequested is true, this step is skipped.
                    if (!fragment.focusRequested) {
                        View currentFocus = fragment.requireActivity().getCurrentFocus();
                        if (currentFocus == null || !ZalriRixFragment.isDescendant(fragment.requireView(), currentFocus)) {
                            fragment.heroWatchButton.requestFocus();
                            fragment.focusRequested = true;
                        }
                    }
                }

                // The loading state is updated only after the sections, hero items and enabled
                // flag have all been set.
                fragment.sectionsVisible = cfg.enabled;
                fragment.updateLoadingState();
                return;
            }
            case 1: {
                PlaylistEntity playlist = (PlaylistEntity) value;
                ZalriRixFragment fragment = this.fragment;
                // A null playlist clears the name instead of keeping the previous one.
                if (playlist != null) fragment.playlistNameView.setText(playlist.getName());
                else fragment.playlistNameView.setText("");
                return;
            }
            case 2: {
                Long selectedPlaylistId = (Long) value;
                ZalriRixFragment fragment = this.fragment;
                // A null id is treated as -1, and waves reload only when the id actually changes,
                // so a repeated value does nothing.
                long id = selectedPlaylistId != null ? selectedPlaylistId : -1L;
                if (id != fragment.selectedPlaylistId) {
                    fragment.selectedPlaylistId = id;
                    fragment.viewModel.loadWaves();
                }
                return;
            }
            default: {
                Long selectedUserId = (Long) value;
                ZalriRixFragment fragment = this.fragment;
                long id = selectedUserId != null ? selectedUserId : -1L;
                if (id != fragment.selectedUserId) {
                    fragment.selectedUserId = id;
                    // Playlist names load on the background executor only when a database exists
                    // and the id is not -1; otherwise the stored names are cleared. Waves reload
                    // in both cases.
                    if (fragment.database != null && id != -1L) {
                        PlaylistNamesTask playlistTask = new PlaylistNamesTask(fragment, id, 1);
                        fragment.backgroundExecutor.execute(playlistTask);
                    } else {
                        fragment.playlistNames.clear();
                    }
                    fragment.viewModel.loadWaves();
                }
                return;
            }
        }
    }
}
