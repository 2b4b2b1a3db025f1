package com.gartavia.callback;

/**
 * Handed to switch account and logout; the channel reports their result through
 * OnJuHeChannelLoginCallback.onJuHeChannelLogoutSuccess.
 */
public interface OnJuHeLogoutCallBack {
}
