package com.jallaren.interfaces;

public interface JallaRenHttpsResult {
    // The server's answer, or null when the request failed.
    void result(String result);
}
