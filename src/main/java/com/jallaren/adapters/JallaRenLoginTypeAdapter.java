/*
 * Shows a list of login options in a RecyclerView. Each row is inflated from a layout looked up by
 * name through JallaRenRes and bound to a LoginTypeViewHolder with its item's name and drawable. A
 * tap on the row's image button passes the row position to the listener registered through
 * setOnItemClickListener.
 */
package com.jallaren.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.model.JallaRenLoginTypeItem;
import com.jallaren.tools.JallaRenRes;

import java.util.List;

public class JallaRenLoginTypeAdapter extends RecyclerView.Adapter<LoginTypeViewHolder> {

    private Activity ac;
    private List<JallaRenLoginTypeItem> loginTypeList;
    private JallaRenOnItemClickListener onItemClickListener;

    public JallaRenLoginTypeAdapter(Activity ac, List<JallaRenLoginTypeItem> loginTypeList) {
        this.ac = ac;
        this.loginTypeList = loginTypeList;
    }

    @Override
    public LoginTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved by its name at run time, and the row is inflated with no
        // parent view.
        View view = View.inflate(
                ac, JallaRenRes.getLayoutId(ac, "jallaren_login_type_item"), null
        );
        return new LoginTypeViewHolder(ac, view);
    }

    @Override
    public void onBindViewHolder(final LoginTypeViewHolder holder, final int position) {
        JallaRenLoginTypeItem jallaRenLoginTypeItem = loginTypeList.get(position);
        holder.login_type_tv.setText(jallaRenLoginTypeItem.name);
        holder.login_type_ib.setBackgroundResource(jallaRenLoginTypeItem.drawable_id);
        // A new click listener is set on every bind and replaces the one left from the row's
        // previous item, so the reported position is the one this row was last bound to.
        holder.login_type_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return loginTypeList.size();
    }

    public void setOnItemClickListener(JallaRenOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
