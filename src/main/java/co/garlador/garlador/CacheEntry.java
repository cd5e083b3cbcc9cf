package co.garlador.garlador;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * A cached share target activity together with its frecency score.
 */
class CacheEntry implements Comparable {
    private final String key;
    private final CharSequence label;
    private final int iconResId;
    /**
     * Volatile so that reads outside the synchronized setters see the latest score.
     */
    private volatile long frecencyScore = 0L;

    CacheEntry(CacheEntry entry) {
        this.label = entry.getLabel();
        this.key = entry.getKey();
        this.iconResId = entry.getIconResId();
        this.frecencyScore = entry.getFrecencyScore();
    }

    CacheEntry(String activityName, CharSequence label, String packageName, int iconResId) {
        this.label = label;
        this.key = buildKey(packageName, activityName);
        this.iconResId = iconResId;
    }

    static String buildKey(String packageName, String activityName)
    {
        return packageName + "-" + activityName;
    }

    /**
     * Higher scores sort first, and ties are ordered by key.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        return compareByFrecency((CacheEntry) another);
    }

    CharSequence getLabel() {
        return label;
    }

    int getIconResId() {
        return iconResId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheEntry && this.getKey().equals(((CacheEntry) o).getKey());
    }

    /**
     * Compares two packages first based on frecency. If the frecencyScore is equal, the
     * packages are compared by key (packageName-activityName), because entries can have
     * equal labels even though their activities are different.
     *
     * @param other another entry
     * @return -1 if this entry has the higher frecency score, 1 if it has the lower one, and
     * the comparison of the keys if the scores are equal.
     */
    public int compareByFrecency(@NonNull CacheEntry other) {
        if (other.getFrecencyScore() < this.getFrecencyScore()) {
            return -1;
        } else if (other.getFrecencyScore() == this.getFrecencyScore()) {
            return this.getKey().compareTo(other.getKey());
        } else {
            return 1;
        }
    }

    String getKey() {
        return key;
    }

    /**
     * The score is a time in milliseconds. A score behind nowMillis restarts at now plus 3 days.
     * Otherwise 3 days are added, decayed by 0.97 for each whole day beyond 3 days ahead, and
     * never less than 1 ms. For example, a score 5 days ahead gives dt=2 and adds about
     * 243,881,280 ms.
     */
    synchronized void boostFrecency(long nowMillis) {
        final long ONE_DAY = 86_400_000L; // Milliseconds
        final float DECAY_PER_DAY = 0.97f;

        if (this.frecencyScore < nowMillis) {
            // Score of value 3 days later
            this.frecencyScore = nowMillis + 3 * ONE_DAY;
        } else {
            // The boost decays for each whole day the score lies more than 3 days ahead
            long dt = Math.max((this.frecencyScore - nowMillis) / ONE_DAY - 3, 0L);
            double decayedAdd = Math.max(1.0D, 3 * ONE_DAY * Math.pow(DECAY_PER_DAY, dt));
            this.frecencyScore += decayedAdd;
        }
    }

    long getFrecencyScore() {
        return frecencyScore;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /**
     * Splits at the first '-', which buildKey places after the package name. Android package names
     * contain no '-'.
     */
    String getActivityName() {
        return key.substring(key.indexOf("-") + 1);
    }

    void boostToNow() {
        boostFrecency(TimeOffset.now());
    }

    synchronized void setFrecencyScore(long frecencyScore) {
        this.frecencyScore = frecencyScore;
    }

    String getPackageName() {
        return key.substring(0, key.indexOf("-"));
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Label: %s, key: %s, frecencyScore: %d", label, key, frecencyScore);
    }
}
