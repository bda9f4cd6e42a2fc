/*
 * Template base for the SDK's screens: onCreate resolves the layout by name through
 * ResourceHelper, then calls initView, initListener and initData in that order, so subclasses find
 * views before wiring them and wire them before loading data. One shared click listener sends
 * every view given to setOnClick to processClick. Loading dialogs go through the DialogView
 * singleton.
 */
package com.dy.dysdklib.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dy.dysdklib.dialog.DialogView;
import com.dy.dysdklib.ui.ResourceHelper;

/**
 * Base of the SDK screens: sets the layout named by getLayoutName, then runs initView,
 * initListener and initData; gives view lookup, click routing to processClick, toasts,
 * the loading dialog and starting another screen.
 */
public abstract class SdkBaseActivity extends Activity {

    /**
     * One instance serves all views, so processClick has to tell them apart, for example by
     * v.getId().
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, getLayoutName()));
        initView();
        initListener();
        initData();
    }

    /** Name of the layout resource of the screen. */
    public abstract String getLayoutName();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    /** Handles the clicks of the views passed to setOnClick. */
    public abstract void processClick(View v);

    public View findView(int id) {
        return findViewById(id);
    }

    public void setOnClick(View v) {
        v.setOnClickListener(clickListener);
    }

    /** Shows a short toast; safe to call from any thread. */
    public void showToast(final String msg) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so worker-thread
        // callbacks can toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading(String msg) {
        DialogView.getInstance().createLoadingDialog(this, msg).show();
    }

    public void dismissLoading() {
        // Closes through the same DialogView singleton that showLoading used.
        DialogView.getInstance().close(this);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
