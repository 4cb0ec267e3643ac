/*
 * Small container that holds either one value or nothing, with null marking the empty state. of()
 * rejects null while ofNullable() accepts it, and get() fails on an empty instance. Two instances
 * are equal when both are empty or their values are equal.
 */
package com.velrizo.timeglass.sudoku.utils;

import static java.util.Objects.requireNonNull;

public class Optional<T> {

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        // requireNonNull throws NullPointerException for null, so of() never makes an empty
        // instance.
        return new Optional<>(requireNonNull(value));
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    public boolean isEmpty() {
        return this.value == null;
    }

    public boolean isDefined() {
        return !this.isEmpty();
    }

    public T get() {
        // On an empty instance this throws NullPointerException, so check isDefined first or use
        // orElse.
        return requireNonNull(this.value);
    }

    public T orElse(T other) {
        return this.isDefined() ? this.get() : other;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Optional<?> optional = (Optional<?>) o;
        // Also covers two empty instances, whose null values compare equal here.
        if (value == optional.value) {
            return true;
        }
        if (this.isDefined() && optional.isDefined()) {
            return this.get().equals(optional.get());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // An empty instance hashes to 0, matching equals, which treats all empty instances as
        // equal.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        // The value is printed inside quotes, e.g. Optional["5"].
        return this.isEmpty() ? "Optional[empty]" : "Optional[\"" + this.value + "\"]";
    }
}
