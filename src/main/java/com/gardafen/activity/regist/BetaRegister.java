/*
 * Single-screen registration. The form takes a username, a password entered twice, a phone number
 * and a verification code. Tapping get_yz validates the phone, remembers it in authPhone, requests
 * a code, and starts a 60-second countdown shown in yz_phone; CommitAuthHandler stores the
 * returned pin in authCode, or zeroes the counter on failure. The register button validates fields
 * in order, and requires both that the typed code equals authCode and that the phone field still
 * equals authPhone. It then calls BetaRegist.regist, whose reply BetaRegistHandler parses into a
 * user id and call number. login then saves these in User and in the "login" preferences, and
 * opens CoreActivity.
 */
package com.gardafen.activity.regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardafen.User;
import com.gardafen.activity.CoreActivity;
import com.gardafen.activity.MyApplication;
import com.gardafen.intercom.R;
import com.gardafen.netreq.BetaRegist;
import com.gardafen.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BetaRegister extends Activity {

	private EditText usernameEditText;	//用户名输入
	private EditText passwordEditText;	//密码输入
	private EditText passwordConfirmEditText;	//密码确认输入
	private EditText phoneEditText;		//手机号
	private EditText yzmEditText;		//验证码
	
	private LinearLayout loadingLayout;	//注册时加载
	private Button registButton;
	private String username;	//用户名符串
	private String password;	//密码
	private String telephone;	//电话字符串
	/**
	 * The number the current authCode was requested for; registering is refused if the phone field
	 * was edited after the request.
	 */
	private String authPhone;	//验证码所属手机号
	
	private String authCode;	//用户注册验证码
	private String getAuthCodeError = "获取验证码失败，请重新获取";
	private String userId;
	
	private TextView getYzm;	//获取验证码
	private TextView yz_phone;
	private final int REGET_TIME_SPACE = 60;	//重新获取验证码时间间隔
	/**
	 * Shared between the UI thread and the countdown thread, hence volatile; failure replies set
	 * it to zero to end the countdown early.
	 */
	private volatile int reGetCounter;	//重新获取剩余时间
	
	
	private final String USERNAME_ERROR="用户名不能为空";
	private final String PWD_ERROR="密码不能为空";
	private final String PWD_CONFIRM_ERROR="两次密码输入不一致";
	private final String REGIST_FAIL="注册失败";
	private final String phone_FAIL="输入的电话有误";
	private final String PHONE_EMPTY_ERROR="电话不能为空";
	private final String yzm_FAIL="验证码不能为空";
	private String authCodeWrong = "请输入正确验证码";
	private final String registedWarning = "此手机号已经注册";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.beta_register);
		MyApplication.getInstance().addActivity(this);
		
		init();
	}
	
	private void init() {
		getYzm = (TextView) findViewById(R.id.get_yz);
		yz_phone=(TextView) findViewById(R.id.yz_phone);
		usernameEditText = (EditText) findViewById(R.id.pro_username);	//用户名字段赋值
		passwordEditText = (EditText) findViewById(R.id.pro_pwd);
		passwordConfirmEditText = (EditText) findViewById(R.id.pro_pwd_confirm);
		phoneEditText = (EditText) findViewById(R.id.pro_pwd_phone);
		yzmEditText = (EditText) findViewById(R.id.pro_yzm);
		
		usernameEditText.setHintTextColor(getResources().getColor(R.color.text_black));
		passwordEditText.setHintTextColor(getResources().getColor(R.color.text_black));
		passwordConfirmEditText.setHintTextColor(getResources().getColor(R.color.text_black));
		phoneEditText.setHintTextColor(getResources().getColor(R.color.text_black));
		yzmEditText.setHintTextColor(getResources().getColor(R.color.text_black));
        
		registButton = (Button) findViewById(R.id.pro_regist);

		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = usernameEditText.getText().toString();				
				// Checks run in this nested order and stop at the first failure, so only one toast
				// appears per tap.
				if("".equals(username)) {
					Toast.makeText(BetaRegister.this, USERNAME_ERROR, Toast.LENGTH_SHORT).show();
				} else {
					password = passwordEditText.getText().toString();
					if("".equals(password)) {
						Toast.makeText(BetaRegister.this, PWD_ERROR, Toast.LENGTH_SHORT).show();
					} else {
						String pwdConfirm = passwordConfirmEditText.getText().toString();
						// Exact comparison, so any difference in spaces or case counts as a
						// mismatch.
						if(!password.equals(pwdConfirm)) {
							Toast.makeText(BetaRegister.this, PWD_CONFIRM_ERROR, Toast.LENGTH_SHORT).show();
						} else {
						telephone = phoneEditText.getText().toString();
							// Only emptiness is checked here; the format was checked when the code
							// was requested, and authPhone ties the code to that number.
							if("".equals(telephone)) {
								Toast.makeText(BetaRegister.this, PHONE_EMPTY_ERROR, Toast.LENGTH_SHORT).show();
							} else {
								String ac = yzmEditText.getText().toString();
								if(ac == null || "".equals(ac)) {
									Toast.makeText(BetaRegister.this, yzm_FAIL, Toast.LENGTH_SHORT).show();									
								} else if(authCode == null || !telephone.equals(authPhone)) {
									Toast.makeText(BetaRegister.this, authCodeWrong, Toast.LENGTH_SHORT).show();
								} else if(ac.equals(authCode)) {
									//提交服务器注册
									loadingLayout.setVisibility(View.VISIBLE);
									BetaRegist.getInstance().regist(username, password, telephone, new BetaRegistHandler());
								} else {
									Toast.makeText(BetaRegister.this, authCodeWrong, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			}
		});
		
		getYzm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				telephone = phoneEditText.getText().toString();
				// Same rule as on BetaGetAuthCode: exactly 11 characters accepted by
				// Util.isNumeric.
				if(11 == telephone.length() && Util.isNumeric(telephone)) {
					// The link is swapped for the countdown label until message 1 swaps them back.
					getYzm.setVisibility(View.GONE);
					yz_phone.setVisibility(View.VISIBLE);
					authPhone = telephone;
					BetaRegist.getInstance().getAuthCode(telephone, new CommitAuthHandler(), 1);
					// The reply handler runs on this same main thread, so it cannot run before
					// this assignment, and a failure reply's reset to zero is never overwritten by
					// it.
					reGetCounter = REGET_TIME_SPACE;
					startCountdownThread();
				} else {
					Toast.makeText(BetaRegister.this, phone_FAIL, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	

	@Override
	protected void onDestroy() {
		// Ends the countdown loop at its next check.
		reGetCounter = 0;
		super.onDestroy();
	}

	/**
	 * Stores the id and beta flag in User, replacing an empty call number with a string resource.
	 * It saves name, password and isBeta in the private "login" preferences, then starts
	 * CoreActivity and finishes this screen.
	 */
	private void login(String userid, String callnum) {
		User.getInstance().setUserId(userid);	//自动登录需用userId
		User.getInstance().setBeta(true);	//标记成beta用户
		
		if("".equals(callnum)) {
			User.getInstance().setCallNum(getResources().getString(R.string.talk_silence_callnum));
		} else {
			User.getInstance().setCallNum(callnum);
		}
		
		SharedPreferences preference = BetaRegister.this.getSharedPreferences("login", Context.MODE_PRIVATE);	//标记为已经登录（自动登录时用)
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("name", username);
		editor.putString("password", password);
		editor.putBoolean("isBeta", User.getInstance().isBeta());
		Intent intent = new Intent(BetaRegister.this, CoreActivity.class);	//登录请求
		// commit writes synchronously, so the values are saved before CoreActivity is started.
		editor.commit();
		startActivity(intent);
		finish();
		
		
	}
	
	//线程处理
	private void startCountdownThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Same loop as on BetaCommitAuth: it shows 60 down to 1, then posts message 1; an
				// interrupt skips that pass's decrement.
				while (reGetCounter > 0) {
					try {
						proHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
						reGetCounter--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				proHandler.sendEmptyMessage(1);
			}
		}, "重新获取验证码").start();
	}
	
	/**
	 * Created on the main thread during field initialisation; message 0 updates the countdown
	 * text, and message 1 restores the get_yz link with the reget label.
	 */
	private Handler proHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				yz_phone.setText(reGetCounter+"s后重新获取");
				break;
			case 1:
				getYzm.setText(getResources().getString(R.string.pro_reget_auth));
				getYzm.setVisibility(View.VISIBLE);
				yz_phone.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	//注册服务器
	private class BetaRegistHandler extends Handler {
		/**
		 * Hides loading on every reply. A null reply and the named exception strings each show
		 * their own toast, and any other text is treated as a JSON success body.
		 */
		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			loadingLayout.setVisibility(View.GONE);
			if(res == null) {
				Toast.makeText(BetaRegister.this, R.string.user_agin, Toast.LENGTH_SHORT).show();
			} else if ("ConnectException".equals(res)) {
				Toast.makeText(BetaRegister.this, R.string.internet_disconn, Toast.LENGTH_SHORT).show();
			}else if ("SocketTimeoutException".equals(res)) {
				Toast.makeText(BetaRegister.this, R.string.internet_exception, Toast.LENGTH_SHORT).show();				
			}else if ("Exception".equals(res)) {
				Toast.makeText(BetaRegister.this, R.string.regist_lose, Toast.LENGTH_SHORT).show();
			}else {
				//注册成功 信息
				// 禁止用户对屏幕上进行任何操作
				loadingLayout.setVisibility(View.VISIBLE);	//加载loading动画
				// Returning true consumes every touch on the overlay, so the form underneath takes
				// no input while login runs; the overlay is shown again because it was hidden
				// above.
				loadingLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});				
				String callNum;
				try{
					JSONObject jo = new JSONObject(res);
					// Missing "userid" or "callnumber" throws, which is handled like malformed
					// JSON: the overlay is hidden and the failure toast shown.
					userId = jo.getString("userid");
					callNum = jo.getString("callnumber");
				} catch(JSONException e) {
					e.printStackTrace();
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(BetaRegister.this, REGIST_FAIL, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A present but empty id still counts as a failed registration.
				if("".equals(userId)) {
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(BetaRegister.this, REGIST_FAIL, Toast.LENGTH_SHORT).show();
				} else {
					login(userId, callNum);
				}
			}
		}
	}
	
	//网络请求验证码
	private class CommitAuthHandler extends Handler {
		/**
		 * Every failure branch zeroes reGetCounter, so the countdown stops and the get_yz link
		 * returns within about a second.
		 */
		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			if(res == null) {
				
				reGetCounter = 0;
			} else if ("ConnectException".equals(res)) {
				Toast.makeText(BetaRegister.this, R.string.internet_disconn, Toast.LENGTH_SHORT).show();
				reGetCounter = 0;
			}else if ("SocketTimeoutException".equals(res)) {
				Toast.makeText(BetaRegister.this, R.string.internet_exception, Toast.LENGTH_SHORT).show();				
				reGetCounter = 0;
			}else if ("Exception".equals(res)) {
				reGetCounter = 0;
			}else if("registered".equals(res)) {
				Toast.makeText(BetaRegister.this, registedWarning, Toast.LENGTH_SHORT).show();
				reGetCounter = 0;
			}else {
				String pin = "";
				try {
					JSONObject jo = new JSONObject(res);
					String result = jo.getString("result");
					// A result other than these two neither stores a pin nor resets the counter,
					// so the countdown runs its full length.
					if(result.equals("success")){
						pin = jo.getString("pin");
						// Pairs with authPhone, which was set when this request was sent.
						authCode = pin;
					}else if(result.equals("invalid_user_status")){
						Toast.makeText(BetaRegister.this,registedWarning, Toast.LENGTH_SHORT).show();
						reGetCounter = 0;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BetaRegister.this, getAuthCodeError, Toast.LENGTH_SHORT).show();
					reGetCounter = 0;
					return;
				}
				
			}
		}
	}
}
