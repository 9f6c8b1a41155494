/*
 * Holds a channel's current programme and derives a 0–100 progress value from it. update parses
 * the EPG start and stop strings into epoch millis once, then calls updateProgress. updateProgress
 * can be called again later to refresh only the percentage against the clock. equals and hashCode
 * use channel id, title and times but not progress, so states that differ only in percentage are
 * equal; both methods need a non-null channel.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.MyApplication;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * État du programme en cours d'une chaîne favorite : titre, horaires et pourcentage d'avancement.
 */
public final class EpgProgressState {
    public ChaineTVEntity channel;
    public int progress;
    public String title;
    public long startMillis;
    public long endMillis;

    /**
     * A null programme resets every field to its empty value and returns without calling
     * updateProgress.
     */
    public final void update(EPGEntity currentProgram) {
        if (currentProgram == null) {
            this.title = null;
            this.startMillis = 0L;
            this.endMillis = 0L;
            this.progress = 0;
            return;
        }

        // Titre de l'émission
        this.title = currentProgram.title != null && !currentProgram.title.isEmpty() ? currentProgram.title : null;

        // Conversion des horaires une seule fois
        try {
            // The pattern needs 14 digits, a space and an RFC 822 offset such as +0100; the offset
            // in the string fixes the instant. Building a formatter per call avoids sharing
            // SimpleDateFormat, which is not thread-safe.
            SimpleDateFormat epgDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            epgDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date startDateRaw = epgDateFormat.parse(currentProgram.startTime);
            Date endDateRaw = epgDateFormat.parse(currentProgram.stopTime);

            if (startDateRaw != null) {
                startMillis = startDateRaw.getTime();
            } else {
                startMillis = 0L;
            }

            if (endDateRaw != null) {
                endMillis = endDateRaw.getTime();
            } else {
                endMillis = 0L;
            }

        } catch (Exception e) {
            // Any parse failure, including a null time string, zeroes both times, so
            // updateProgress then reports 0.
            Log.e("FavoriteChannelItem", "Erreur de parsing des dates EPG pour '" + currentProgram.title + "': " + e.getMessage());
            this.startMillis = 0L;
            this.endMillis = 0L;
        }

        // Calcul initial du pourcentage
        updateProgress();
    }

    /**
     * Reads the cached millis, shifts them with AppUtils.adjustEpgTime and compares them with the
     * wall clock. Progress is 0 outside the half-open range from adjusted start to adjusted stop.
     */
    public final void updateProgress() {
        // Récupération du contexte via MyApplication static
        Context context = MyApplication.appContext();
        if (context == null) {
            this.progress = 0;
            return;
        }

        long now = System.currentTimeMillis();
        long startMillisCached = this.startMillis;
        long endMillisCached = this.endMillis;

        // Vérification rapide des conditions de validité
        if (startMillisCached <= 0 || endMillisCached <= startMillisCached) {
            this.progress = 0;
            return;
        }

        // Récupération des dates corrigées en une seule fois
        long startFrMillis = AppUtils.adjustEpgTime(context, startMillisCached);
        long stopFrMillis = AppUtils.adjustEpgTime(context, endMillisCached);

        // Both bounds use the adjusted times, not the raw parsed ones.
        if (now < startFrMillis || now >= stopFrMillis) {
            this.progress = 0;
            return;
        }

        // Calcul du pourcentage
        long totalDuration = stopFrMillis - startFrMillis;
        long elapsedTime = now - startFrMillis;

        if (elapsedTime >= totalDuration) {
            this.progress = 100;
        } else {
            // Calcul avec long pour éviter le débordement sur gros programmes
            this.progress = (int) ((elapsedTime * 100L) / totalDuration);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            EpgProgressState that = (EpgProgressState) obj;
            // progress is left out, so a refreshed percentage does not make two states unequal.
            return this.channel.channelId == that.channel.channelId && this.startMillis == that.startMillis && this.endMillis == that.endMillis && Objects.equals(this.title, that.title);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Integer.valueOf(this.channel.channelId), this.title, Long.valueOf(this.startMillis), Long.valueOf(this.endMillis));
    }
}
