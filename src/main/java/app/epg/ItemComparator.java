/*
 * Sorts lists by chaining a base ordering held in target with a mode-specific tie-breaker. Target
 * decides first, and a secondary key settles the order only when it returns 0. The mode picks both
 * the element type (EPGEntity, ProgramGuideSchedule, RecordingEntity, Map.Entry, Pair or
 * ResolveInfo) and the key. Modes 1 and 6 cast target to another ItemComparator, so instances nest
 * into multi-level sorts. Any mode without its own case orders ResolveInfo entries by their
 * PackageManager label.
 */
package app.epg;

import com.albevo.wave_iptv.ProgramGuideSchedule;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import app.namerules.NameRuleStep;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class ItemComparator implements Comparator {

    /**
     * Chooses the tie-breaker and element type; every value without a case in compare, negative
     * ones included, uses the ResolveInfo label ordering.
     */
    public final int mode;
    public final Object target;

    /**
     * target is cast per mode: a comparator or a PackageManager; a wrong type throws
     * ClassCastException. (The material button group's and a type ranker's orders, merged in
     * under modes 3 and 4 that nothing builds, are gone.)
     */
    public ItemComparator(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Secondary keys run only on a tie, so they never override the base ordering.
        switch (mode) {
            case 0:
                EntityComparator entityComparator = (EntityComparator) this.target;
                int baseComparison = entityComparator.compare(a, b);
                if (baseComparison == 0) {
                    EPGEntity aliasA = (EPGEntity) a;
                    String rawStopTime = aliasA.stopTime;
                    // A null stop time is compared as an empty string, so it sorts before any set
                    // stop time in this ascending order.
                    String stopTimeA = (rawStopTime == null) ? "" : rawStopTime;
                    EPGEntity aliasB = (EPGEntity) b;
                    String rawStopTime2 = aliasB.stopTime;
                    String stopTimeB = (rawStopTime2 == null) ? "" : rawStopTime2;
                    // Stop times compare as text, which matches time order only when every value
                    // shares one fixed-width layout.
                    return ComparisonsKt.compareValues(stopTimeA, stopTimeB);
                }
                return baseComparison;
            case 1:
                int baseComparison1 = ((ItemComparator) this.target).compare(a, b);
                if (baseComparison1 == 0) {
                    // Ties fall back to ascending programId, so among equal base ranks the smaller
                    // programId comes first.
                    return ComparisonsKt.compareValues(Long.valueOf(((ProgramGuideSchedule) a).getProgramId()), Long.valueOf(((ProgramGuideSchedule) b).getProgramId()));
                }
                return baseComparison1;
            case 2:
                int baseComparison2 = ((EntityComparator) this.target).compare(a, b);
                if (baseComparison2 == 0) {
                    // The arguments are swapped, so later endings come first: a schedule ending at
                    // 9000 precedes one ending at 5000.
                    return ComparisonsKt.compareValues(Long.valueOf(((ProgramGuideSchedule) b).getEndsAtMillis()), Long.valueOf(((ProgramGuideSchedule) a).getEndsAtMillis()));
                }
                return baseComparison2;
            case 5:
                int baseComparison5 = ((java.util.Comparator) this.target).compare(a, b);
                if (baseComparison5 == 0) {
                    // Descending updatedAt: among ties, the most recently updated recording sorts
                    // first.
                    return ComparisonsKt.compareValues(Long.valueOf(((RecordingEntity) b).updatedAt), Long.valueOf(((RecordingEntity) a).updatedAt));
                }
                return baseComparison5;
            case 6:
                int baseComparison6 = ((ItemComparator) this.target).compare(a, b);
                if (baseComparison6 == 0) {
                    // Again swapped, so among ties the recording whose programme ends latest comes
                    // first.
                    return ComparisonsKt.compareValues(Long.valueOf(((RecordingEntity) b).programEndUtcMillis), Long.valueOf(((RecordingEntity) a).programEndUtcMillis));
                }
                return baseComparison6;
            case 7:
                int baseComparison7 = ((java.util.Comparator) this.target).compare(a, b);
                if (baseComparison7 == 0) {
                    return ComparisonsKt.compareValues(Long.valueOf(((RecordingEntity) b).updatedAt), Long.valueOf(((RecordingEntity) a).updatedAt));
                }
                return baseComparison7;
            case 8:
                int baseComparison8 = ((java.util.Comparator) this.target).compare(a, b);
                if (baseComparison8 == 0) {
                    // Entry keys must be Comparable; Kotlin's compareValues places a null key
                    // before any other key.
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison8;
            case 9:
                int baseComparison9 = ((java.util.Comparator) this.target).compare(a, b);
                if (baseComparison9 == 0) {
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison9;
            case 10:
                int baseComparison10 = ((java.util.Comparator) this.target).compare(a, b);
                if (baseComparison10 == 0) {
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison10;
            case 11:
                int baseComparison11 = ((java.util.Comparator) this.target).compare(a, b);
                if (baseComparison11 == 0) {
                    return ComparisonsKt.compareValues((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
                }
                return baseComparison11;
            case 12:
                int baseComparison12 = ((java.util.Comparator) this.target).compare(a, b);
                if (baseComparison12 == 0) {
                    String label2 = ((NameRuleStep) ((Pair) a).getFirst()).getDisplayLabel();
                    // Lowercasing with Locale.ROOT keeps the comparison independent of the device
                    // language, avoiding rules such as the Turkish dotless i.
                    Locale locale = Locale.ROOT;
                    return ComparisonsKt.compareValues(label2.toLowerCase(locale), ((NameRuleStep) ((Pair) b).getFirst()).getDisplayLabel().toLowerCase(locale));
                }
                return baseComparison12;
            default:
                ResolveInfo resolveA = (ResolveInfo) a;
                ResolveInfo resolveB = (ResolveInfo) b;
                PackageManager pm = (PackageManager) this.target;
                CharSequence labelA = resolveA.loadLabel(pm);
                CharSequence labelB = resolveB.loadLabel(pm);
                // Labels compare ignoring case, so apple precedes Banana; a null label sorts after
                // every non-null one, and two null labels are equal.
                return ((labelA == null) && (labelB == null)) ? 0 : (labelA == null) ? 1 : (labelB == null) ? -1 : labelA.toString().compareToIgnoreCase(labelB.toString());
        }
    }
}
