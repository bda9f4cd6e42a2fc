/*
 * Views are looked up by name through ResourceHelper in onCreate, so a title and content given
 * earlier appear only once show() creates the dialog. Outside taps do not close it. Because
 * confirm never dismisses, a listener that ignores its dialog argument leaves the dialog on
 * screen.
 */
package com.dy.dysdklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dy.dysdklib.ui.ResourceHelper;

/**
 * A confirm dialog with a title, a message and confirm/cancel buttons; the choice goes to
 * OnCloseListener. Cancel also dismisses the dialog, confirm leaves that to the listener.
 */
public class CommomDialog extends Dialog {

    private Context mContext;
    private String content;
    private String title;
    private OnCloseListener listener;
    private TextView titleTxt;

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * Takes String rather than CharSequence, so it overloads Dialog.setTitle and returns this for
     * chaining; before onCreate titleTxt is null and the value waits for onCreate to apply it.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        if (titleTxt != null) {
            titleTxt.setText(title);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the framework throws when a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayoutId(mContext, "hx_commom_dialog"));
        setCanceledOnTouchOutside(false);
        titleTxt = (TextView) findViewById(ResourceHelper.getResourceId(mContext, "title"));
        TextView contentTxt = (TextView) findViewById(ResourceHelper.getResourceId(mContext, "content"));
        TextView submitTxt = (TextView) findViewById(ResourceHelper.getResourceId(mContext, "submit"));
        TextView cancelTxt = (TextView) findViewById(ResourceHelper.getResourceId(mContext, "cancel"));
        // Applies a title set before show; with no title set the view shows empty.
        titleTxt.setText(title);
        contentTxt.setText(content);
        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommomDialog.this, true);
                }
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommomDialog.this, false);
                }
                // The listener runs before dismiss, so it still sees the dialog showing.
                dismiss();
            }
        });
    }

    /** Receives the button pressed: confirm true for submit, false for cancel. */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
