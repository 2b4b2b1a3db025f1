package com.jallaren.interfaces;

public interface JallaRenPermissionFinish {
    // The permission request was answered (or not needed).
    void onComplete();
}
