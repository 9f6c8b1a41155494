/*
 * Immutable pair of start and end times in milliseconds with value semantics: two instances are
 * equal only when both times match, and the hash is 31 * hash(start) + hash(end), so equal pairs
 * hash alike.
 */
package app.epg;


public final class OriginalTimes {
    public final long endsAtMillis;
    public final long startsAtMillis;

    public OriginalTimes(long startsAtMillis, long endsAtMillis) {
        this.startsAtMillis = startsAtMillis;
        this.endsAtMillis = endsAtMillis;
    }

    @Override 
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OriginalTimes)) {
            return false;
        }
        OriginalTimes other = (OriginalTimes) obj;
        if (this.startsAtMillis != other.startsAtMillis) {
            return false;
        }
        return this.endsAtMillis == other.endsAtMillis;
    }

    @Override 
    public int hashCode() {
        return ((Long.hashCode(this.startsAtMillis) * 31) + Long.hashCode(this.endsAtMillis));
    }

    @Override 
    public String toString() {
        // Output looks like OriginalTimes(startsAtMillis=1000, endsAtMillis=2000).
        StringBuilder sb = new StringBuilder("OriginalTimes(startsAtMillis=");
        sb.append(this.startsAtMillis);
        sb.append(", endsAtMillis=");
        return sb.append(this.endsAtMillis).append(")").toString();
    }
}
