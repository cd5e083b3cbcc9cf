/*
 * An ArrayList capped at bound entries by add(E) alone; inherited methods such as addAll are not
 * capped.
 */
package co.garlador.garlador;

import java.util.ArrayList;

/**
 * A list that keeps only the newest entries: adding to a full list drops the oldest one.
 */
class BoundedList<E> extends ArrayList<E> {
    private final int bound;

    BoundedList(int bound) {
        this.bound = bound;
    }

    @Override
    public boolean add(E element) {
        // With bound 3 and three entries, adding a fourth first drops index 0, so the size stays
        // 3.
        if (size() >= bound) {
            remove(0);
        }
        return super.add(element);
    }
}
