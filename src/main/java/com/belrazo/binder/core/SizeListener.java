/*
 * Callback receiving a new width and height as ints.
 */
package com.belrazo.binder.core;

public interface SizeListener {

    public void onSizeChanged(int width, int height);

}
