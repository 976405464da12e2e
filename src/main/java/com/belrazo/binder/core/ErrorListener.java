/*
 * Callback that receives an error as an int reason and a message.
 */
package com.belrazo.binder.core;

public interface ErrorListener {

    public void onError(int reason, String message);

}
