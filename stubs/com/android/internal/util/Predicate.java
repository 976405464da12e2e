package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate, which older Android releases had and the Android
 * that the host runs lacks: ACRA 4 filters the lines it reads with it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
