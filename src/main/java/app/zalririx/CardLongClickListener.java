package app.zalririx;

import android.view.View;

import app.epg.FragmentResultForwarder;
import com.albevo.wave_iptv.ZalriRixFragment;

/**
 * Long press on a card of a My Wave section: the section and card positions are kept for
 * restoring focus, as a click keeps them, and the card's menu opens. sectionSource is not kept
 * and plays no part.
 */
public final class CardLongClickListener implements View.OnLongClickListener {
    public final int sectionPosition;
    public final FragmentResultForwarder selectionHolder;
    public final FragmentResultForwarder menuHolder;
    public final ZalriRixCardHolder cardHolder;

    public CardLongClickListener(int sectionPosition, FragmentResultForwarder selectionHolder,
                                 FragmentResultForwarder menuHolder, ZalriRixCardHolder cardHolder,
                                 SectionSource sectionSource) {
        this.sectionPosition = sectionPosition;
        this.selectionHolder = selectionHolder;
        this.menuHolder = menuHolder;
        this.cardHolder = cardHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        ChannelEntry card = cardHolder.card;
        if (card == null || menuHolder == null) {
            return false;
        }
        int cardPosition = cardHolder.getBindingAdapterPosition();
        if (selectionHolder != null && cardPosition >= 0 && sectionPosition >= 0) {
            ZalriRixFragment fragment = selectionHolder.fragment;
            fragment.selectedSectionPosition = sectionPosition;
            fragment.selectedCardPosition = cardPosition;
        }
        menuHolder.fragment.showEntryMenu(card);
        return true;
    }
}
