/*
 * Builds a loading dialog from layout, animation and style resources looked up by name, and
 * dismisses shared dialogs. The single instance comes from getInstance, but the three Dialog
 * fields are static, so every caller sees the same references. createLoadingDialog replaces
 * loadingDialog on each call and returns it without showing it. close dismisses whichever of the
 * loading, login and change-account dialogs is currently showing.
 */
package com.dy.dysdklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.ui.ResourceHelper;

public class DialogView {

    public String TAG = DialogView.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DialogView instance = null;

    //创建一个dialog对象
    public static Dialog loadingDialog;

    //创建登录的dialog
    public static Dialog loginDialog;

    public static Dialog changeAccountDialog;



    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static DialogView getInstance() {
        if (instance == null) {
            synchronized (DialogView.class) {
                if (instance == null) {
                    instance = new DialogView();
                }
            }
        }
        return instance;
    }

    //创建进度条
    public Dialog createLoadingDialog(Context context, String msg) {
        Logger.log(TAG,"createLoadingDialog--------创建进度条");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so sizing comes from the params given to setContentView below.
        View v = inflater.inflate(ResourceHelper.getLayoutId(context,"hx_loading_dialog"), null);// 得到加载view
        LinearLayout layout = (LinearLayout) v
                .findViewById(ResourceHelper.getResourceId(context, "dialog_view"));// 加载布局
        ImageView spaceshipImage = (ImageView) v
                .findViewById(ResourceHelper.getResourceId(context, "img"));// 加载图片
        TextView tipTextView = (TextView) v
                .findViewById(ResourceHelper.getResourceId(context, "tipTextView"));// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, ResourceHelper.getAnimId(context, "loading_animation"));
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
        // Each call builds a new dialog and overwrites the shared field, so close only reaches the
        // most recent loading dialog.
        loadingDialog = new Dialog(context, ResourceHelper.getStyleId(context, "myProgressDialog"));
        // 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局

        // The dialog is returned unshown, so the caller must call show(). A back press cannot
        // cancel it, which leaves close as the way to remove it.
        return loadingDialog;

    }

    //关闭对话框
    public void close(Context context) {
        // Each dialog is dismissed only when it exists and is showing; ones never created or
        // already hidden are skipped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        if (changeAccountDialog != null && changeAccountDialog.isShowing()) {
            changeAccountDialog.dismiss();
        }
    }

}
