/*
 * Wraps a reference that is present when non-null and absent when null. One shared ABSENT instance
 * serves every absent value, whatever its type. Values come in through of, which rejects null, or
 * fromNullable, which turns null into absent. They come out through get, the two or methods,
 * orNull or ifPresent. Two Optionals are equal when both are absent or their references are equal.
 */
package com.welravel.skystore.support.arrow.optional;

import com.welravel.skystore.support.arrow.functions.Consumer;

import java.util.NoSuchElementException;

/**
 * A value that may be absent. Never holds null: fromNullable(null) is absent.
 */
public final class Optional<T> {

    /**
     * Can be shared across type parameters because it holds nothing of type T; absent() only casts
     * it.
     */
    private static final Optional<Object> ABSENT = new Optional<>(null);

    private final T reference;

    private Optional(T reference) {
        this.reference = reference;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> absent() {
        return (Optional<T>) ABSENT;
    }

    /** Throws NullPointerException for null; use fromNullable for values that may be null. */
    public static <T> Optional<T> of(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return new Optional<>(reference);
    }

    public static <T> Optional<T> fromNullable(T reference) {
        return reference == null ? Optional.<T>absent() : new Optional<>(reference);
    }

    public boolean isPresent() {
        return reference != null;
    }

    /** Throws NoSuchElementException when absent. */
    public T get() {
        if (reference == null) {
            throw new NoSuchElementException("Optional.get() cannot be called on an absent value");
        }
        return reference;
    }

    public T or(T defaultValue) {
        return reference != null ? reference : defaultValue;
    }

    /**
     * Returns this when present, else secondChoice itself. The unchecked cast holds because an
     * Optional of a subtype is only ever read, never written.
     */
    public Optional<T> or(Optional<? extends T> secondChoice) {
        @SuppressWarnings("unchecked")
        Optional<T> second = (Optional<T>) secondChoice;
        return reference != null ? this : second;
    }

    public T orNull() {
        return reference;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (reference != null) {
            consumer.accept(reference);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Optional)) {
            return false;
        }
        Object otherReference = ((Optional<?>) other).reference;
        return reference == null ? otherReference == null : reference.equals(otherReference);
    }

    @Override
    public int hashCode() {
        // Absent hashes to one fixed constant, and present to another constant plus the
        // reference's hash. This keeps hashCode consistent with equals.
        return reference == null ? 0x79a31aac : 0x598df91c + reference.hashCode();
    }

    @Override
    public String toString() {
        return reference == null ? "Optional.absent()" : "Optional.of(" + reference + ")";
    }
}
