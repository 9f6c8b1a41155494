package app.epg;

import com.albevo.wave_iptv.ProgramGuideSchedule;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import app.namerules.NameRuleStep;
import app.ranking.TypeRanker;
import app.remotesync.ImageUrlBuilder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class ItemComparator implements Comparator {

    public final int mode;
    public final Object target;

    /**
     * target is cast per mode: a comparator, a button group, a ranker or a PackageManager; a wrong
     * type throws ClassCastException.
     */
    public ItemComparator(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Each mode refines a base order with a tie-breaker, so only ties in the base order reach the
     * second key.
     */
    @Override
    public final int compare(Object a, Object b) {
        switch (mode) {
            case 0:
                EntityComparator entityComparator = (EntityComparator) this.target;
                int baseComparison = entityComparator.compare(a, b);
                if (baseComparison == 0) {
                    EPGEntity aliasA = (EPGEntity) a;
                    String rawStopTime = aliasA.stopTime;
                    // Null stop times become empty strings so they sort first rather than
                    // throwing.
                    String stopTimeA = (rawStopTime == null) ? "" : rawStopTime;
                    EPGEntity aliasB = (EPGEntity) b;
                    String rawStopTime2 = aliasB.stopTime;
                    String stopTimeB = (rawStopTime2 == null) ? "" : rawStopTime2;
                    return ComparisonsKt.compareValues(stopTimeA, stopTimeB);
                }
                return baseComparison;
            case 1:
                int baseComparison1 = ((ItemComparator) this.target).compare(a, b);
                if (baseComparison1 == 0) {
                    return ComparisonsKt.compareValues(Long.valueOf(((ProgramGuideSchedule) a).getProgramId()), Long.valueOf(((ProgramGuideSchedule) b).getProgramId()));
                }
                return baseComparison1;
            case 2:
                int baseComparison2 = ((EntityComparator) this.target).compare(a, b);
                if (baseComparison2 == 0) {
                    // Arguments are swapped, so ties go to the later end time first.
                    return ComparisonsKt.compareValues(Long.valueOf(((ProgramGuideSchedule) b).getEndsAtMillis()), Long.valueOf(((ProgramGuideSchedule) a).getEndsAtMillis()));
                }
                return baseComparison2;
            case 3:
                int baseComparison3;
                MaterialButton btn1 = (MaterialButton) a;
                MaterialButton btn2 = (MaterialButton) b;
                // false sorts before true, so buttons with z set and then pressed buttons come
                // last; child index breaks remaining ties.
                baseComparison3 = Boolean.valueOf(btn1.z).compareTo(Boolean.valueOf(btn2.z));
                if (baseComparison3 == 0) {
                    baseComparison3 = Boolean.valueOf(btn1.isPressed()).compareTo(Boolean.valueOf(btn2.isPressed()));
                    if (baseComparison3 == 0) {
                        ViewGroup group = (MaterialButtonToggleGroup) this.target;
                        baseComparison3 = Integer.valueOf(group.indexOfChild(btn1)).compareTo(Integer.valueOf(group.indexOfChild(btn2)));
                    }
                }
                return baseComparison3;
            case 4:
                TypeRanker baseComparison4 = (TypeRanker) this.target;
                int d1 = baseComparison4.rankOf(a);
                int d2 = baseComparison4.rankOf(b);
                // Plain subtraction; rank values far apart could overflow int and flip the sign.
                // Equal ranks fall back to class name.
                int cmp = d1 - d2;
                if (cmp == 0) {
                    cmp = a.getClass().getName().compareTo(b.getClass().getName());
                }
                return cmp;
            case 5:
                int baseComparison5 = ((androidx.recyclerview.widget.r_2) this.target).compare(a, b);
                if (baseComparison5 == 0) {
                    // b before a: ties are ordered newest updatedAt first.
                    return ComparisonsKt.compareValues(Long.valueOf(((RecordingEntity) b).updatedAt), Long.valueOf(((RecordingEntity) a).updatedAt));
                }
                return baseComparison5;
            case 6:
                int baseComparison6 = ((ItemComparator) this.target).compare(a, b);
                if (baseComparison6 == 0) {
                    return ComparisonsKt.compareValues(Long.valueOf(((RecordingEntity) b).programEndUtcMillis), Long.valueOf(((RecordingEntity) a).programEndUtcMillis));
                }
                return baseComparison6;
            case 7:
                int baseComparison7 = ((androidx.recyclerview.widget.r_2) this.target).compare(a, b);
                if (baseComparison7 == 0) {
                    return ComparisonsKt.compareValues(Long.valueOf(((RecordingEntity) b).updatedAt), Long.valueOf(((RecordingEntity) a).updatedAt));
                }
                return baseComparison7;
            case 8:
                int baseComparison8 = ((androidx.recyclerview.widget.r_2) this.target).compare(a, b);
                if (baseComparison8 == 0) {
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison8;
            case 9:
                int baseComparison9 = ((androidx.recyclerview.widget.r_2) this.target).compare(a, b);
                if (baseComparison9 == 0) {
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison9;
            case 10:
                int baseComparison10 = ((androidx.recyclerview.widget.r_2) this.target).compare(a, b);
                if (baseComparison10 == 0) {
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison10;
            case 11:
                int baseComparison11 = ((androidx.recyclerview.widget.r_2) this.target).compare(a, b);
                if (baseComparison11 == 0) {
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison11;
            case 12:
                int baseComparison12 = ((androidx.recyclerview.widget.r_2) this.target).compare(a, b);
                if (baseComparison12 == 0) {
                    String label2 = ((NameRuleStep) ((Pair) a).getFirst()).getDisplayLabel();
                    Locale locale = Locale.ROOT;
                    // Labels are lowercased with Locale.ROOT so the tie-break does not vary with
                    // device language.
                    return ComparisonsKt.compareValues(ImageUrlBuilder.toLowerCaseChecked(locale, "ROOT", label2, locale, "toLowerCase(...)"), ImageUrlBuilder.toLowerCaseChecked(locale, "ROOT", ((NameRuleStep) ((Pair) b).getFirst()).getDisplayLabel(), locale, "toLowerCase(...)"));
                }
                return baseComparison12;
            default:
                ResolveInfo resolveA = (ResolveInfo) a;
                ResolveInfo resolveB = (ResolveInfo) b;
                PackageManager pm = (PackageManager) this.target;
                CharSequence labelA = resolveA.loadLabel(pm);
                CharSequence labelB = resolveB.loadLabel(pm);
                // Null labels sort after any non-null label; two nulls are equal; other labels
                // compare ignoring case.
                return ((labelA == null) && (labelB == null)) ? 0 : (labelA == null) ? 1 : (labelB == null) ? -1 : labelA.toString().compareToIgnoreCase(labelB.toString());
        }
    }
}
