package com.google.android.libraries.places.compat;

/**
 * Stand-in for the Places SDK's AutocompleteFilter: which kinds of place the suggestions are
 * limited to. No caller sets any here.
 */
public class AutocompleteFilter {
}
