package com.gartavia.callback;

/**
 * Handed to the real-name check, which this channel only logs.
 */
public interface OnJuHeShiMingCallBack {
}
