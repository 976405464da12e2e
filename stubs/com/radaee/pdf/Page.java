package com.radaee.pdf;

/**
 * Stand-in for the Radaee PDF library's Page: one page of a document.
 */
public class Page {
    /** An annotation on a page. */
    public class Annotation {
    }
}
