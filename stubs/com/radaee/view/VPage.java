package com.radaee.view;

/**
 * Stand-in for the Radaee PDF library's VPage: a page as it stands in the layout.
 */
public class VPage {
}
