/*
 * Reports whether the user granted or refused a permission request.
 */
package com.jallaren.interfaces;

public interface JallaRenPermissionStatus {
    void agreed();

    void refused();
}
