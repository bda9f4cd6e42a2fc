/*
 * Inflates the popup layout, binds a ListView to the caller's own User list through an inline
 * adapter, and wraps it in a focusable PopupWindow. The adapter reads that list on every call
 * rather than a copy, so a caller that removes a user after onDeleteClick must call refresh to
 * redraw. A row click reports onAccountClick and then dismisses the window; a delete click only
 * reports.
 */
package com.dy.dysdklib.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.dysdklib.db.User;
import com.dy.dysdklib.ui.ResourceHelper;

import java.util.ArrayList;

/**
 * Drop-down under the account input listing the stored accounts: a row click picks the account
 * and closes the list, the delete mark of a row asks to delete it.
 */
public class AccountListPopup {

    private Activity activity;
    /**
     * The very list the caller passed in; the adapter and the item click both index into it.
     */
    private ArrayList<User> list;
    private AccountActionListener listener;
    private View anchor;
    private PopupWindow popupWindow;
    private BaseAdapter adapter;

    public AccountListPopup(Activity activity, ArrayList<User> list, AccountActionListener listener, View anchor) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        this.anchor = anchor;
        View contentView = LayoutInflater.from(activity)
                .inflate(ResourceHelper.getLayoutId(activity, "hx_account_popup"), null);
        ListView listView = (ListView) contentView.findViewById(ResourceHelper.getResourceId(activity, "account_list"));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView supplies one; the delete listener is set
                // again below on every bind, since a recycled row would otherwise still delete the
                // user it showed before.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(
                            ResourceHelper.getLayoutId(activity, "hx_account_item"), parent, false);
                }
                final User user = list.get(position);
                TextView nameView = (TextView) convertView.findViewById(
                        ResourceHelper.getResourceId(activity, "account_name"));
                View deleteView = convertView.findViewById(
                        ResourceHelper.getResourceId(activity, "account_delete"));
                nameView.setText(user.getUsername());
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(user);
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // popupWindow is only assigned further down, but this listener reads it at click time,
        // after the constructor has finished.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onAccountClick(list.get(position));
                popupWindow.dismiss();
            }
        });
        // Focusable, so it takes touches and keys while shown; the white background together with
        // outside-touchable lets a touch outside the list dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    /** Redraws the rows after the list has changed. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Shows the list under the anchor, as wide as the anchor. */
    public void show() {
        // Width is read at show time because the anchor has no measured width before layout; a 600
        // px wide input, say, gives a 600 px wide list.
        popupWindow.setWidth(anchor.getWidth());
        popupWindow.showAsDropDown(anchor);
    }
}
