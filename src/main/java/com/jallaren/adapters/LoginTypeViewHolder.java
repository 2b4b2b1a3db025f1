/*
 * Holds the image button and label of one login-type row, finding both by resource names resolved
 * through JallaRenRes.
 */
package com.jallaren.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.tools.JallaRenRes;

class LoginTypeViewHolder extends RecyclerView.ViewHolder {

    public ImageButton login_type_ib;
    public TextView login_type_tv;

    public LoginTypeViewHolder(Activity ac, View view) {
        super(view);
        login_type_ib = view.findViewById(
                JallaRenRes.getId(ac, "jallaren_login_type_item")
        );
        login_type_tv = view.findViewById(
                JallaRenRes.getId(ac, "jallaren_login_type_item_tv")
        );
    }

    /**
     * Leaves both view fields null, so only the other constructor gives a holder that
     * onBindViewHolder can fill.
     */
    public LoginTypeViewHolder(View itemView) {
        super(itemView);
    }
}
