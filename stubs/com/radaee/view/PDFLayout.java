package com.radaee.view;

/**
 * Stand-in for the Radaee PDF library's PDFLayout: how the pages of a document are laid out.
 */
public class PDFLayout {
}
