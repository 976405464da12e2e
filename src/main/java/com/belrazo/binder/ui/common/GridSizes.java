package com.belrazo.binder.ui.common;

/**
 * Sizes, as {width, height}, of the grids and pictures that the screens lay out: cell sizes in
 * dp, picture sizes in pixels.
 */
public class GridSizes {
    private static final String TAG = "GridSizes";

    /**
     * A grid cell on a phone, in dp.
     */
    public static final int[] PHONE_CELL_SIZES = {96, 120};
    /**
     * A grid cell on a tablet, in dp.
     */
    public static final int[] TABLET_CELL_SIZES = {120, 150};
    public static final int[] phoneGridSize = PHONE_CELL_SIZES;
    public static final int[] phoneItemSize = PHONE_CELL_SIZES;
    public static final int[] tabletGridSize = TABLET_CELL_SIZES;
    public static final int[] tabletItemSize = TABLET_CELL_SIZES;

    /**
     * The largest page thumbnail, in pixels.
     */
    public static final int[] THUMBNAIL_SIZE = {150, 200};
    public static final int[] thumbnailSizes = THUMBNAIL_SIZE;
    /**
     * An avatar picture as it is loaded, in pixels.
     */
    public static final int[] avatarSizes = {128, 128};
    /**
     * A binder cover picture as it is loaded, in pixels.
     */
    public static final int[] sizes = {192, 192};

    private GridSizes() {
    }
}
