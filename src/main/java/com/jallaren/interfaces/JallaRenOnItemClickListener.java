/*
 * Receives the adapter position of a tapped list item.
 */
package com.jallaren.interfaces;

public interface JallaRenOnItemClickListener {
    void onClicked(int position);
}
