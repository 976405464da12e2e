/*
 * Adds nothing to FileProvider; it only gives the provider a class name of its own.
 */
package com.belrazo.binder;

import android.support.v4.content.FileProvider;

public class MXFileProvider extends FileProvider {


}
