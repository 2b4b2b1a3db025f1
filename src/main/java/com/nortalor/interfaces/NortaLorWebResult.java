/*
 * A single-method callback that delivers one String result.
 */
package com.nortalor.interfaces;

public interface NortaLorWebResult {
    void result(String result);
}
