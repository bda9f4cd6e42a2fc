/*
 * A new menu is built on every tap of the floating button; it inflates its layout by name and
 * wires five entries. The four action entries call the listener first and dismiss after, so an
 * action that opens an activity or changes account starts before the menu closes.
 */
package com.dy.dysdklib.floattwo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dy.dysdklib.helper.FloatMenuListener;
import com.dy.dysdklib.ui.ResourceHelper;

/**
 * The menu the floating button opens: account, help, gift and change-account entries, each handed
 * to the FloatMenuListener, and a close entry; every entry dismisses the menu.
 */
public class BaseFloatDailog extends Dialog {

    public static final String TAG = "BaseFloatDailog";

    private Context mContext;
    private FloatMenuListener listener;

    /**
     * The listener is called without a null check, so a null listener makes any action entry
     * throw.
     */
    public BaseFloatDailog(Context context, FloatMenuListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayoutId(mContext, "hx_float_menu"));
        // Each id is resolved by name at runtime; if the layout lacks one, findViewById returns
        // null and setting the click listener throws.
        findViewById(ResourceHelper.getResourceId(mContext, "hx_float_mine")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnMine();
                dismiss();
            }
        });
        findViewById(ResourceHelper.getResourceId(mContext, "hx_float_help")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnHelp();
                dismiss();
            }
        });
        findViewById(ResourceHelper.getResourceId(mContext, "hx_float_gift")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnGift();
                dismiss();
            }
        });
        findViewById(ResourceHelper.getResourceId(mContext, "hx_float_change")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnChangeAccount();
                dismiss();
            }
        });
        findViewById(ResourceHelper.getResourceId(mContext, "hx_float_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close calls no listener method; it only hides the menu.
                dismiss();
            }
        });
    }
}
