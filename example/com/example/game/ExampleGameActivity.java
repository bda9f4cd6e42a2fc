/*
 * Builds a screen of four buttons and drives the game's side of the SDK through the static and
 * singleton methods of GameSdkLogic. onCreate first passes the login listener to
 * GameSdkLogic.OnCreate, then starts sdkInit, and only after that wires the buttons to sdkLogin,
 * sdkPay, subGameInfoMethod and onBack. Each activity lifecycle step is forwarded to GameSdkLogic
 * after its super call. Every SDK answer is only printed to standard output, except the exit
 * confirmation, which also finishes the screen.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dy.dysdklib.bean.MVPPayBean;
import com.dy.dysdklib.bean.MVPPlayerBean;
import com.dy.dysdklib.helper.ExitCall;
import com.dy.dysdklib.helper.GameRoleCallBack;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.helper.LoginListerer;
import com.dy.dysdklib.helper.PayListener;

/**
 * An example game screen: it does only the game's part of the SDK (create, init, login, pay, role, back, lifecycle)
 * and prints what the SDK answers.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Package-private rather than private, so ExampleGameStart can call performClick on
     * loginButton directly.
     */
    Button loginButton, payButton, roleButton, backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        loginButton = addButton(layout, "登录");
        payButton = addButton(layout, "支付");
        roleButton = addButton(layout, "上报角色");
        backButton = addButton(layout, "退出");
        setContentView(layout);

        // The login listener is given once, here, before sdkInit; the later sdkLogin call takes
        // only the activity and no listener of its own.
        GameSdkLogic.OnCreate(this, new LoginListerer() {
            @Override
            public void Success(String uid, String token, String name) {
                System.out.println("login: Success uid=" + uid + " token=" + token);
            }

            @Override
            public void Fail(int code, String msg) {
                System.out.println("login: Fail " + code + " " + msg);
            }

            @Override
            public void change(String mag) {
                System.out.println("login: change");
            }
        });
        // Init starts inside onCreate, before any button can be clicked; its outcome is only
        // printed, and nothing waits for it before the buttons are wired.
        GameSdkLogic.getInstance().sdkInit(this, true, new InitListener() {
            @Override
            public void Success(int code, String msg) {
                System.out.println("init: Success " + code + " " + msg);
            }

            @Override
            public void Fail(int code, String msg) {
                System.out.println("init: Fail " + code + " " + msg);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSdkLogic.getInstance().sdkLogin(ExampleGameActivity.this);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh bean is built on every click with only amount, order id and product name
                // set, so the product id, server, role and ext fields stay null.
                MVPPayBean payBean = new MVPPayBean();
                payBean.setAmount(6);
                payBean.setOrder_id("game-order-1");
                payBean.setProduct_name("60 钻石");
                // Success, ErrorMsg and Cancel are the three outcomes of a pay; each is only
                // logged, so the screen keeps no order state.
                GameSdkLogic.getInstance().sdkPay(ExampleGameActivity.this, payBean, new PayListener() {
                    @Override
                    public void Success(String msg) {
                        System.out.println("pay: Success " + msg);
                    }

                    @Override
                    public void ErrorMsg(String msg) {
                        System.out.println("pay: ErrorMsg " + msg);
                    }

                    @Override
                    public void Cancel() {
                        System.out.println("pay: Cancel");
                    }
                });
            }
        });
        roleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built anew on each click with role id, name and level; serverid and servername
                // are left null.
                MVPPlayerBean player = new MVPPlayerBean();
                player.setRoleid(1);
                player.setRolename("勇士");
                player.setRolelv("1");
                GameSdkLogic.getInstance().subGameInfoMethod(ExampleGameActivity.this, 0, player, new GameRoleCallBack() {
                    @Override
                    public void Success(int code) {
                        System.out.println("role: Success " + code);
                    }

                    @Override
                    public void ErrorMsg(String msg) {
                        System.out.println("role: ErrorMsg " + msg);
                    }
                });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm prints and calls finish, which leads to onDestroy and so to
                // GameSdkLogic.onDestroy; Cancle only prints and the screen stays open.
                GameSdkLogic.onBack(ExampleGameActivity.this, new ExitCall() {
                    @Override
                    public void Confirm() {
                        System.out.println("exit: Confirm");
                        finish();
                    }

                    @Override
                    public void Cancle() {
                        System.out.println("exit: Cancle");
                    }
                });
            }
        });
    }

    /**
     * Appends a labelled button to the vertical layout and returns it, so the buttons appear top
     * to bottom in the order onCreate calls this.
     */
    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super.onResume, the same order onPause and onDestroy use.
        GameSdkLogic.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSdkLogic.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameSdkLogic.onDestroy(this);
    }
}
