/*
 * Backs a list view with the given users, one padded TextView per row showing the user name. A
 * null list counts as empty.
 */
package com.lorriria.sdk.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorriria.sdk.bean.ModoUserinfo;

import java.util.List;

/** The account history list of the native login form: one user name per row. */
public class HistoryAccountAdapter extends BaseAdapter {

    private final Context context;
    private final List<ModoUserinfo> users;

    public HistoryAccountAdapter(Context context, List<ModoUserinfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        // Reached only for positions below getCount, so a null list gives no rows to ask for.
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is a TextView, otherwise makes one. Padding and text are
        // set every time because a recycled row keeps the previous row's text.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(24, 16, 24, 16);
        view.setText(users.get(position).getUserName());
        return view;
    }
}
