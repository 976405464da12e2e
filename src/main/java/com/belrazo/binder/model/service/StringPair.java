/*
 * Holds two strings and prints them as "[first] [second]". A null prints as [null].
 */
package com.belrazo.binder.model.service;

public class StringPair {
    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return String.format("[%s] [%s]", first, second);
    }
}
