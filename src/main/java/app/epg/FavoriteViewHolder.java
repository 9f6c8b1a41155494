package app.epg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;
import app.util.TextScaleConfig;
import app.program.ProgramWindow;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

// ===========================================
// ViewHolder d'une chaine favorite
// ===========================================
public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
    public final ImageView logo;
    public final TextView channelName;
    public final TextView programTitle;
    public final TextView programTime;
    public final ProgressBar progress;
    public final SimpleDateFormat timeFormat;
    public final View itemContent;
    // Reutilisable (evite les allocations) pour la ligne heure
    public final StringBuilder summaryBuilder = new StringBuilder(16);

    public FavoriteViewHolder(View v) {
        super(v);
        logo = v.findViewById(R.id.favoriteChannelLogo);
        channelName = v.findViewById(R.id.favoriteChannelName);
        programTitle = v.findViewById(R.id.favoriteProgramTitle);
        programTime = v.findViewById(R.id.favoriteProgramTime);
        progress = v.findViewById(R.id.favoriteProgramProgress);
        itemContent = v.findViewById(R.id.favoriteItemContent);

        if (itemContent != null) {
            // Activer le duplicate parent state pour refleter l'etat de focus du parent
            itemContent.setDuplicateParentStateEnabled(true);
        }

        // Configurer le parent pour ne pas donner le focus aux enfants
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // Les TextView ne doivent pas pouvoir prendre le focus
        channelName.setFocusable(false);
        channelName.setFocusableInTouchMode(false);
        programTitle.setFocusable(false);
        programTitle.setFocusableInTouchMode(false);

        // Format d'heure cree une fois par ViewHolder
        this.timeFormat = new SimpleDateFormat(
                app.util.AppUtils.getTimeFormatPattern(v.getContext()), java.util.Locale.getDefault());

        // Reflete le focus dans l'etat selectionne de la ligne
        v.setOnFocusChangeListener((view, hasFocus) -> view.setSelected(hasFocus));

        // Gestion des touches D-pad
        v.setOnKeyListener(new DpadKeyListener2(v, 0));
    }

    public void bind(
            EpgProgressState holder,
            FavoritesPanelManager favoritesPanelManager,
            Activity activity) {

        ChaineTVEntity channel = holder.channel;

        // Fuseau horaire par defaut reapplique a chaque bind
        timeFormat.setTimeZone(TimeZone.getDefault());
        // Lire une fois la config de taille de texte
        final TextScaleConfig cfg = app.util.AppUtils.getUiTextSize(activity);

        // Appliquer la police a tous les TextView
        app.util.AppUtils.applyScaledTextSizeFromConfig(channelName, cfg, 2);
        app.util.AppUtils.applyScaledTextSizeFromConfig(programTitle, cfg, 3);
        app.util.AppUtils.applyScaledTextSizeFromConfig(programTime, cfg, 4);
        app.util.AppUtils.applyFontFamily(channelName);
        app.util.AppUtils.applyFontFamily(programTitle);
        app.util.AppUtils.applyFontFamily(programTime);

        // Nom de la chaine
        channelName.setText(channel.getDisplayName());

        // Logo
        if (channel.logoUrl != null && !channel.logoUrl.isEmpty()) {
            com.bumptech.glide.Glide.with(activity)
                    .load(channel.logoUrl)
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .error(R.drawable.programguide_icon_placeholder)
                    .into(logo);
        } else {
            com.bumptech.glide.Glide.with(activity).clear(logo);
            logo.setImageResource(R.drawable.programguide_icon_placeholder);
        }

        // Programme courant
        ProgramWindow programmeActif = ProgramWindow.compute(activity, holder.startMillis, holder.endMillis);

        // Afficher le titre du programme courant (Holder): titre precharge
        String currentText = holder.title;
        if (currentText == null) {
            currentText = itemView.getContext().getString(R.string.text_information_non_disponible);
        }

        if (currentText.equals(itemView.getContext().getString(R.string.text_information_non_disponible))) {
            programTitle.setText(itemView.getContext().getString(R.string.btn_programme_indisponible));
            programTitle.setVisibility(View.VISIBLE);
        } else {
            programTitle.setText(currentText);
            programTitle.setVisibility(View.VISIBLE);
        }
        if (programmeActif != null && programmeActif.isOngoing()) {
            String strStartTime = app.util.AppUtils.formatTime(activity, holder.startMillis, timeFormat);
            String strStopTime = app.util.AppUtils.formatTime(activity, holder.endMillis, timeFormat);
            // Reutilise summaryBuilder au lieu d'allouer une chaine par bind
            StringBuilder summaryBuilder = this.summaryBuilder;
            summaryBuilder.setLength(0);
            programTime.setText(summaryBuilder.append(strStartTime).append(" - ").append(strStopTime).toString());
            programTime.setVisibility(View.VISIBLE);

        } else {
            programTime.setText(itemView.getContext().getString(R.string.text__1));
            programTime.setVisibility(View.VISIBLE);
        }

        // Progress bar
        if (programmeActif != null && programmeActif.isOngoing()) {
            android.widget.ProgressBar bar = progress;
            if (programmeActif.showProgress) {
                int pct = programmeActif.progress;
                holder.progress = pct;
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(pct);
            } else {
                bar.setProgress(0);
                bar.setVisibility(View.GONE);
            }
        } else {
            android.widget.ProgressBar bar = progress;
            bar.setProgress(0);
            bar.setVisibility(View.GONE);
        }

        itemView.setSelected(false);

        // Click listener pour la ligne complete
        itemView.setOnClickListener(new ClickDispatcher(favoritesPanelManager, channel, 13));

        // Appui long
        itemView.setOnLongClickListener(new LongClickHandler2(this, favoritesPanelManager, channel, 0));
    }
}
