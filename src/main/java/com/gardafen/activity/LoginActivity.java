/*
 * Collects a user name and password, sends them through the GardaFenLogin singleton, and handles
 * the reply that BetaLoginHandler receives as a string in msg.obj. On creation it first stores
 * screen metrics and a map size in Device, then builds the form. When int_flag is not 2 and the
 * saved AUTO flag is set, it fills the fields from the "login" preferences and starts a login at
 * once. Every failure path hides the "landing" overlay; success fills User, saves name, password,
 * AUTO and isBeta, and moves to CoreActivity. isAuto is shared by the auto-login path, the
 * checkbox listener and the saved AUTO value.
 */
package com.gardafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardafen.Device;
import com.gardafen.User;
import com.gardafen.activity.regist.BetaRegister;
import com.gardafen.activity.regist.ForGetPSW;
import com.gardafen.intercom.R;
import com.gardafen.netreq.GardaFenLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现城控专网中用户的登录,输入正确用户名和密码就可以登录到主界面,如果用户勾选“自动登录”选项,
 * 下次打开程序就可以直接进行自动登录。
 */
public class LoginActivity extends Activity {

    private Button login; // 点击登录按钮
    private Button vplogin; // 打开网页注册页面
    private Button same_user; // 注册一个新账号
    private EditText usernameEditText;  // 输入用户名
    private EditText passwordEditText;  // 输入密码
    /**
     * Saved as AUTO only when a login succeeds; set true by the auto-login path and then
     * overwritten whenever the checkbox changes.
     */
    private boolean isAuto; // 是否自动登录
    private CheckBox checkTv; // 自动登录的选项
    private LinearLayout landing; // 登录中的提示条
    private TextView forget_psw; // 忘记密码

    private SharedPreferences preference; // 用于存储记住密码的数据
    private String registUri = "http://203.0.113.1/LocationInterface/registration.jsp";
    /**
     * Defaults to 1 when the starting Intent carries no int_flag extra.
     */
    private int int_flag; // 为2时只回填用户名和密码，不自动登录
    private String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Runs before initView so that screen size and map size are already in Device when the
        // layout is built.
        initWindowSize();
        initView();
        init();
    }

    /**
     * 设置登录界面的各种布局和界面内容赋值
     */
    private void initView() {

        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_layout);
        int_flag = getIntent().getIntExtra("int_flag", 1);

        login = (Button) findViewById(R.id.login_button);
        vplogin = (Button) findViewById(R.id.vplogin_button);
        same_user = (Button) findViewById(R.id.same_user);
        usernameEditText = (EditText) findViewById(R.id.username_editText);
        passwordEditText = (EditText) findViewById(R.id.pwd_editText);
        checkTv = (CheckBox) findViewById(R.id.check_tv);
        landing = (LinearLayout) findViewById(R.id.layout_landing);
        forget_psw = (TextView) findViewById(R.id.forget_psw);

        usernameEditText.setHintTextColor(getResources().getColor(R.color.text_black));
        passwordEditText.setHintTextColor(getResources().getColor(R.color.text_black));

        // The same "login" file that login() writes and WelcomActivity reads to choose between the
        // guide and this screen.
        preference = getSharedPreferences("login", MODE_PRIVATE);

        //初始化界面，给输入框赋值
        if (int_flag == 2) {
            usernameEditText.setText(preference.getString("name", ""));
            passwordEditText.setText(preference.getString("password", ""));
        } else {
            if (preference.getBoolean("AUTO", false)) {
                String name = preference.getString("name", "");
                String pwd = preference.getString("password", "");
                // Continues unless both the stored name and the stored password are empty.
                if (!"".endsWith(name) || !"".endsWith(pwd)) {
                    landing.setVisibility(View.VISIBLE);
                    // Returning true consumes every touch on the overlay, so the form beneath
                    // cannot be used while a request is pending.
                    landing.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    usernameEditText.setText(preference.getString("name", ""));
                    passwordEditText.setText(preference.getString("password", ""));
                    // Sends the stored values directly; setting isAuto keeps AUTO true when the
                    // success path saves it again.
                    GardaFenLogin.getInstance().login(name, pwd, new BetaLoginHandler());
                    isAuto = true;
                }
            }

        }
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String usr = usernameEditText.getText().toString();
                String pwd = passwordEditText.getText().toString();
                // If either field is empty, only a toast is shown and no request is made.
                if ("".equals(usr) || "".equals(pwd)) {
                    Toast.makeText(LoginActivity.this, R.string.login_null, Toast.LENGTH_SHORT).show();
                } else {
                    landing.setVisibility(View.VISIBLE);
                    landing.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // Each attempt gets a fresh handler; it is created on the UI thread, so its
                    // replies are handled on that thread and may update views.
                    GardaFenLogin.getInstance().login(usr, pwd, new BetaLoginHandler());
                }
            }
        });
        checkTv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only updates the field; nothing is written to preferences until a login
                // succeeds.
                isAuto = isChecked;
            }
        });


        /**
         * 在浏览器中打开网页注册页面
         */
        vplogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(registUri);
                // Hands registUri to whichever app handles ACTION_VIEW for it, usually a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        /**
         * 注册一个新账户
         */
        same_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //界面跳转到用户注册页面
                Intent intent = new Intent(LoginActivity.this, BetaRegister.class);
                startActivity(intent);
            }
        });

        forget_psw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForGetPSW.class);
                startActivity(intent);
            }
        });
    }

    private void init() {

    }

    /**
     * 跳转到CoreActivity
     */
    private void login(String userid, String phoneNum, String callNum) {
        //初始化用户信息
        User.getInstance().setUserId(userid);
        User.getInstance().setPhoneNum(phoneNum);
        // Name and password are read from the edit fields at success time; on auto-login those
        // fields already hold the stored values.
        User.getInstance().setName(usernameEditText.getText().toString());
        User.getInstance().setPassword(passwordEditText.getText().toString());
        // An empty callnumber from the server is replaced with the talk_silence_callnum string
        // resource; any other value is kept as sent.
        if ("".equals(callNum)) {
            User.getInstance().setCallNum(getResources().getString(R.string.talk_silence_callnum));
        } else {
            User.getInstance().setCallNum(callNum);
        }
        // commit writes to the "login" file synchronously before the next screen starts.
        preference = getSharedPreferences("login", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("name", User.getInstance().getName());
        editor.putString("password", User.getInstance().getPassword());

        editor.putBoolean("AUTO", isAuto).commit();
        // isBeta was set by BetaLoginHandler from usertype: "tempuser" gives true and "normaluser"
        // gives false.
        editor.putBoolean("isBeta", User.getInstance().isBeta());
        editor.commit();

        Intent intent = new Intent(this, CoreActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so Back from CoreActivity does not return here.
        finish();
    }

    private class BetaLoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The reply is expected as a String in msg.obj; null just hides the overlay, with no
            // message.
            String res = (String) msg.obj;
            Log.v("===", "===" + res);
            if (res == null) {
                landing.setVisibility(View.GONE);
                return;
            }

            // These two branches show a toast but do not return. The string then fails JSON
            // parsing, and the JSONException branch hides the overlay and returns.
            if ("ConnectException".equals(res)) {
                landing.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, R.string.internet_disconn, Toast.LENGTH_SHORT).show();
            }
            if ("SocketTimeoutException".equals(res)) {
                landing.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, R.string.internet_exception, Toast.LENGTH_SHORT).show();
            }
            // A plain "Exception" reply ends the attempt silently.
            if ("Exception".equals(res)) {
                landing.setVisibility(View.GONE);
                return;
            }

            String userId;
            String phoneNum;
            String callNum;

            try {

                // The reply must be JSON with a "result" field; on success it also needs userid,
                // phone, callnumber and usertype, and any missing key throws a JSONException that
                // is caught below.
                JSONObject jo = new JSONObject(res);
                String result = jo.getString("result");

                if ("invalid user".equals(result)) {
                    landing.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, R.string.name_mistake, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("password error".equals(result)) {
                    landing.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, R.string.pwd_mistake, Toast.LENGTH_SHORT).show();
                    return;
                }

                userId = jo.getString("userid");
                phoneNum = jo.getString("phone");
                callNum = jo.getString("callnumber");
                String usertype = jo.getString("usertype");

                // Any usertype other than the two known values hides the overlay and stops without
                // logging in or showing a message.
                if ("normaluser".equals(usertype)) {
                    User.getInstance().setBeta(false);
                } else if ("tempuser".equals(usertype)) {
                    User.getInstance().setBeta(true);
                } else {
                    landing.setVisibility(View.GONE);
                    return;
                }

            } catch (JSONException e) {
                landing.setVisibility(View.GONE);
                e.printStackTrace();
                return;
            } catch (Exception e) {
                landing.setVisibility(View.GONE);
                e.printStackTrace();
                return;
            }

            // An empty userid is treated as a failed login, with no toast.
            if ("".equals(userId)) {
                landing.setVisibility(View.GONE);
            } else {

                LoginActivity.this.login(userId, phoneNum, callNum);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Records screen width, height and density in Device, then picks a map size bucket from the
     * width. A width of 1280 or more gives 1280x720, 800 to 1279 gives 800x480, and anything
     * smaller gives 480x272. For example, a 1080-pixel-wide screen gets 800x480, and exactly 1280
     * falls into the first branch.
     */
    private void initWindowSize() {

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int mapWidth = 0;
        int mapHeight = 0;
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        Device.getInstance().setScreenWidth(screenWidth);
        Device.getInstance().setScreenHeight(screenHeight);
        float screenDensity = dm.density;
        Device.getInstance().setScreenDensity(screenDensity);
        if (screenWidth >= 1280) {
            mapWidth = 1280;
            mapHeight = 720;
        } else if (800 <= screenWidth && screenWidth <= 1280) {
            mapWidth = 800;
            mapHeight = 480;
        } else {
            mapWidth = 480;
            mapHeight = 272;
        }
        Device.getInstance().setMapWidth(mapWidth);
        Device.getInstance().setMapHeight(mapHeight);
    }
}
