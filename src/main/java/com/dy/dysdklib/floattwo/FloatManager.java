/*
 * The constructor inflates the button once and keeps it for the object's life. SHOW attaches it
 * lazily to android.R.id.content, hideFloat only hides it while it stays attached, and
 * destroyFloat detaches it so a later SHOW(true) can attach it again. Each tap builds a fresh menu
 * bound to the shared menuListener, whose page entries launch HtmlActivity with a URL and a title.
 */
package com.dy.dysdklib.floattwo;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dy.dysdklib.config.ApiUrls;
import com.dy.dysdklib.config.SdkConfig;
import com.dy.dysdklib.helper.FloatMenuListener;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.ui.HtmlActivity;
import com.dy.dysdklib.ui.ResourceHelper;
import com.dy.dysdklib.util.AppConfig;
import com.dy.dysdklib.util.PreferenceUtils;

/**
 * A small floating button laid over the activity's content; a tap opens the menu
 * (BaseFloatDailog), whose entries open the account, help and gift pages or change the account.
 */
public class FloatManager {

    private Activity activity;
    private View floatView;

    /**
     * Created with the object and shared by every menu it opens; it reads the activity field, so
     * it always acts on the activity given to the constructor.
     */
    private final FloatMenuListener menuListener = new FloatMenuListener() {
        @Override
        public void OnMine() {
            // An unset preference falls back to an empty string, so HtmlActivity receives an empty
            // Url rather than null.
            openPage(PreferenceUtils.get(activity, SdkConfig.ACCOUNT_URL, "").toString(), "hx_float_mine");
        }

        @Override
        public void OnHelp() {
            openPage(PreferenceUtils.get(activity, SdkConfig.DISCUSS_URL, "").toString(), "hx_float_help");
        }

        @Override
        public void OnChangeAccount() {
            GameSdkLogic.ChangeUser(activity);
        }

        @Override
        public void OnGift() {
            openPage(AppConfig.getInstance().getApiBase(activity) + ApiUrls.getGiftUrl(), "hx_float_gift");
        }
    };

    public FloatManager(Activity activity) {
        this.activity = activity;
        floatView = LayoutInflater.from(activity)
                .inflate(ResourceHelper.getLayoutId(activity, "hx_float_button"), null);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BaseFloatDailog(FloatManager.this.activity, menuListener).show();
            }
        });
    }

    /** Adds the button to the activity's content the first time, then makes it visible (or hides it). */
    public void SHOW(boolean show) {
        if (!show) {
            hideFloat();
            return;
        }
        // Adding a view that already has a parent throws, so this check makes repeated SHOW(true)
        // calls only change visibility.
        if (floatView.getParent() == null) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            // Wrap-content size, pinned to the start edge and centred vertically over the
            // activity's content.
            content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat() {
        floatView.setVisibility(View.GONE);
    }

    /** Takes the button off the activity. */
    public void destroyFloat() {
        ViewGroup parent = (ViewGroup) floatView.getParent();
        if (parent != null) {
            parent.removeView(floatView);
        }
    }

    /** Opens a page in HtmlActivity, titled with the string of the menu entry. */
    private void openPage(String url, String titleName) {
        Intent intent = new Intent(activity, HtmlActivity.class);
        intent.putExtra("Url", url);
        // titleName doubles as a string resource name, so each page entry needs a string resource
        // named like its view id.
        intent.putExtra("title", activity.getString(ResourceHelper.getStringId(activity, titleName)));
        activity.startActivity(intent);
    }
}
