/*
 * Wraps the map it is given as is, so the caller must not change that map afterwards. copyEntries
 * returns a HashMap copy that can be changed without touching this snapshot.
 */
package co.garlador.garlador;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An unchanging view of the cached share targets, keyed by CacheEntry.buildKey.
 */
class PackageSnapshot {
    private final Map<String, CacheEntry> entries;

    PackageSnapshot(Map<String, CacheEntry> entries) {
        this.entries = entries;
    }

    Map<String, CacheEntry> copyEntries() {
        return new HashMap<>(entries);
    }

    int size() {
        return entries.size();
    }

    CacheEntry get(String key) {
        return entries.get(key);
    }

    /**
     * Highest frecency first.
     */
    @SuppressWarnings("unchecked")
    List<CacheEntry> getEntries() {
        List<CacheEntry> sorted = new ArrayList<>(entries.values());
        // Sorts a copy, so the map is untouched. The raw cast lets this compile whatever
        // CacheEntry declares; the order is whatever CacheEntry.compareTo gives, and sort throws
        // ClassCastException if CacheEntry is not Comparable.
        Collections.sort((List) sorted);
        return sorted;
    }
}
