// Stand-in for the Facebook SDK's FacebookCallback: result of a login or share dialog.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
