/*
 * Splash screen that waits three seconds, then opens GuideActivity if no name is stored in the
 * "login" preferences, or LoginActivity if one is. A Timer thread measures the delay and posts to
 * a Handler on the main thread, which starts the next screen, stops the timer and finishes. If
 * this activity is not the root of its task, it finishes at once and schedules nothing.
 */
package com.gardafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardafen.intercom.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 该程序是启动页，在程序启动时会短暂性的显示,在3S后进入
 * 引导页或登录界面
 */
public class WelcomActivity extends Activity {
    private Handler loginHandler;
    private Timer loginTimer;
    private String TAG = "WelcomActivity";

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // 严防该Activity有两个实例
        if (!isTaskRoot()) {
            Log.i(TAG, "isTaskRoot");
            finish();
        } else {

            setContentView(R.layout.welcom);
            Log.i(TAG, "R.layout.welcom");
            // Created on the main thread, so handleMessage runs there even though the message is
            // sent from the Timer thread.
            loginHandler = new Handler() {

                public void handleMessage(Message msg) {
                    Log.i(TAG, "postDelayed");
                    SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                    String name = preferences.getString("name", "");
                    // An empty stored name means no successful login has been saved yet, so the
                    // guide is shown first.
                    if ("".equals(name)) {
                        Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
                        WelcomActivity.this.startActivity(intent);
                    } else {
                        Log.i(TAG, "startActivity(LoginActivity)");
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        WelcomActivity.this.startActivity(intent);
                    }
                    // The schedule repeats every 3 s; cancelling after the first tick stops
                    // further ticks, and null tells onDestroy nothing is left to cancel.
                    loginTimer.cancel();
                    loginTimer.purge();
                    loginTimer = null;
                    WelcomActivity.this.finish();
                }
            };

            Log.i(TAG, "loginTimer0");
            loginTimer = new Timer("3s启动login");
            Log.i(TAG, "loginTimer1");
            loginTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "loginTimer中");
                    loginHandler.sendEmptyMessage(0);
                }
            }, 3 * 1000, 3 * 1000);

            Log.i(TAG, "loginTimer2");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer if the screen closes before the first tick; the field is null when the
        // handler already ran or when the activity was not the task root.
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        super.onDestroy();
    }
}
