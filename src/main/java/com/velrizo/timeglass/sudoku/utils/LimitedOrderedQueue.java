/*
 * Keeps the values with the smallest keys, up to a fixed number, ordered by a TreeMap on the
 * sorting key. Every method is synchronized on the instance, so adds, reads and clears do not
 * interleave.
 */
package com.velrizo.timeglass.sudoku.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

public class LimitedOrderedQueue<K, T> {

    private final int maxSize;
    private final TreeMap<K, T> items;

    public LimitedOrderedQueue(int maxSize) {
        this.maxSize = maxSize;
        this.items = new TreeMap<>();
    }

    public synchronized void add(K sortingKey, T e) {
        this.items.put(sortingKey, e);
        // Evicts the entries with the largest keys until the size fits. With maxSize 2 and keys
        // added as 5, 3, 8, the 8 is dropped, leaving 3 and 5; a repeated key replaces the old
        // value.
        while (items.size() > maxSize) {
            this.items.remove(items.lastEntry().getKey());
        }
    }

    public synchronized Collection<T> items() {
        // Returns a read-only snapshot copy, so later adds do not change a collection already
        // handed out.
        return Collections.unmodifiableCollection(new ArrayList<>(items.values()));
    }

    public synchronized Optional<T> first() {
        // Emptiness is checked on a fresh snapshot; the first value is the one with the smallest
        // key.
        if (items().isEmpty())
            return Optional.empty();
        else
            return Optional.of(items.firstEntry().getValue());
    }

    public synchronized void clear() {
        this.items.clear();
    }
}
