package com.radaee.pdf;

import android.content.Context;

/**
 * Stand-in for the Radaee PDF library's Global, a PDF renderer that no registry serves: there is
 * no native renderer to load and no temporary file to remove.
 */
public final class Global {
    private Global() {
    }

    public static boolean Init(Context context) {
        return true;
    }

    public static void RemoveTmp() {
    }
}
