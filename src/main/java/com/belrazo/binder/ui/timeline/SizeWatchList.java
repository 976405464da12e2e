/*
 * Wraps an ArrayList so that each size-changing mutator it overrides logs the old and new size and
 * prints a stack trace, which shows the caller that grew or shrank the list. Every override first
 * runs the ArrayList implementation, then compares size() against lastSize. Only when they differ
 * does it log, dump the trace and update lastSize, so operations that leave the size unchanged
 * produce no output.
 */
package com.belrazo.binder.ui.timeline;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class SizeWatchList<E> extends ArrayList<E> {
    private final static String TAG = "com.belrazo.binder.ui.timeline.b";

    /**
     * Holds the size as of construction or the last logged change. Size changes made through
     * methods not overridden here, such as addAll(int, Collection), leave it behind, so the next
     * overridden mutator reports the combined difference: with lastSize 3, inserting two items at
     * index 1 and then calling remove(0) logs 3 -> 4.
     */
    private int lastSize;

    public SizeWatchList() {
        this.lastSize = size();

        Log.d(TAG, "!!!!!!! init list: " + lastSize);

    }

    public SizeWatchList(Collection<? extends E> c) {
        super(c);

        // Starts from the copied element count, so the initial contents are not reported as a
        // change.
        this.lastSize = size();

        Log.d(TAG, "!!!!!!! copy list: " + lastSize);

    }

    @Override
    public boolean add(E e) {
        boolean result = super.add(e);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! add(e): " + lastSize + " -> " + size());
            // The exception is built only to print the caller chain to standard error; it is never
            // thrown, so the add finishes normally.
            new Exception().printStackTrace();

            lastSize = size();
        }

        return result;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! add(i, e): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean reselt = super.addAll(c);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! addAll(c): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }

        return reselt;
    }

    @Override
    public void clear() {
        super.clear();

        // Clearing an already empty list leaves the size at 0, so nothing is logged; clearing five
        // items logs 5 -> 0.
        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! clear(): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }
    }

    @Override
    public E remove(int index) {
        E result = super.remove(index);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! remove(i): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }

        return result;
    }

    @Override
    public boolean remove(Object o) {
        boolean result = super.remove(o);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! remove(o): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }

        return result;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = super.removeAll(c);

        // A c that is empty, or that holds nothing present in the list, removes nothing and so
        // logs nothing.
        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! removeAll(c): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }

        return result;
    }

    @Override
    public boolean removeIf(Predicate<? super E> filter) {
        boolean result = super.removeIf(filter);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! removeIf(f): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }

        return result;
    }

    /**
     * Declared public although ArrayList keeps removeRange protected, so callers outside the list
     * can drop the span from fromIndex inclusive to toIndex exclusive.
     */
    @Override
    public void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! removeRange(i, j): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }
    }

    @Override
    public void replaceAll(UnaryOperator<E> operator) {
        super.replaceAll(operator);

        // replaceAll swaps elements in place without changing the count, so this branch fires only
        // when an earlier unlogged change has left lastSize behind.
        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! replaceAll(o): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean result = super.retainAll(c);

        if (size() != lastSize) {
            Log.d(TAG, "!!!!!!! retainAll(c): " + lastSize + " -> " + size());
            new Exception().printStackTrace();
            lastSize = size();
        }

        return result;
    }
}
