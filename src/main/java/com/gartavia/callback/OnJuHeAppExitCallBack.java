package com.gartavia.callback;

public interface OnJuHeAppExitCallBack {
    // The channel has no exit dialog of its own: the game shows its own.
    void JuHeGameExit();

    // The channel SDK showed its exit dialog and handled the exit.
    void JuHeChannelSDKExit();
}
