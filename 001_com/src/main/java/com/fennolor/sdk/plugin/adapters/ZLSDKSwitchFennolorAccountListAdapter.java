/*
 * Backs a list view from two parallel lists that must keep the same length and order: names for
 * the row text and accounts for the objects handed back. getView binds the name at a position and
 * sets both listeners to return the account at that position. deleteAccountData removes the same
 * index from both lists and redraws. The constructor keeps the caller's lists, so deletions change
 * them too.
 */
package com.fennolor.sdk.plugin.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of saved accounts: the shown name, and a delete button. Each row carries its account
 * object, which the click listeners get back.
 */
public class ZLSDKSwitchFennolorAccountListAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void itemClick(Object item);
    }

    public interface ItemDeleteClickListener {
        void itemDeleteClick(int position, Object item);
    }

    private final Activity activity;
    private final List<String> names;
    private final List<Object> accounts;
    private ItemClickListener itemClickListener;
    private ItemDeleteClickListener itemDeleteClickListener;

    /**
     * getCount reads names and getItem reads accounts, so a shorter accounts list fails in getItem
     * or on a click.
     */
    public ZLSDKSwitchFennolorAccountListAdapter(Activity activity, List<String> names, List<Object> accounts) {
        this.activity = activity;
        this.names = names;
        this.accounts = accounts;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemDeleteClickListener(ItemDeleteClickListener listener) {
        itemDeleteClickListener = listener;
    }

    /**
     * An out-of-range position such as -1 or names.size() is ignored, leaving both lists and the
     * view unchanged.
     */
    public void deleteAccountData(int position) {
        if (position >= 0 && position < names.size()) {
            names.remove(position);
            accounts.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused and only a new one is inflated, so the name and both listeners
        // below must be set on every call.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(id("zl_sdk_switch_fennolor_account_item", "layout"), parent, false);
        }
        ((TextView) row.findViewById(id("zl_sdk_switch_fennolor_account_item_name", "id"))).setText(names.get(position));
        // Listeners are replaced on each bind, so a recycled row reports its new position, not the
        // one it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.itemClick(accounts.get(position));
                }
            }
        });
        row.findViewById(id("zl_sdk_switch_fennolor_account_item_delete", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemDeleteClickListener != null) {
                    itemDeleteClickListener.itemDeleteClick(position, accounts.get(position));
                }
            }
        });
        return row;
    }

    /**
     * Resources are looked up by name in the host app's package at runtime; getIdentifier returns
     * 0 when the name is not found.
     */
    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
