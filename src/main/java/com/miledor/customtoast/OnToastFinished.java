/*
 * Declares a single no-argument callback, onToastFinished, for implementers to receive.
 */
package com.miledor.customtoast;

public interface OnToastFinished {
    void onToastFinished();
}
