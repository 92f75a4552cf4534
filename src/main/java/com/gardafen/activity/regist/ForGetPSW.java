/*
 * Runs the "forgot password" screen: the user asks for a verification code for a phone number,
 * then submits a new password with that code. Asking for a code checks the phone, sends a request
 * through BetaRegist and starts a 60-second countdown thread that posts ticks to proHandler.
 * CommitAuthHandler stores the returned pin in authCode, or ends the countdown early by zeroing
 * reGetCounter. On submit, the phone, both password fields and the typed code are checked locally
 * against authCode. Only then does BetaForget send the reset, and BetaForgetHandler turns the
 * reply into a toast, finishing the activity on success.
 */
package com.gardafen.activity.regist;

import android.app.Activity;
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

import com.gardafen.activity.MyApplication;
import com.gardafen.intercom.R;
import com.gardafen.netreq.BetaForget;
import com.gardafen.netreq.BetaRegist;
import com.gardafen.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * 描述：找回密码
 */
public class ForGetPSW extends Activity implements View.OnClickListener {

	private EditText phoneEditText,passwordEditText,passwordConfirmEditText,yzmEditText;
	private Button forget_pro;
	private LinearLayout loadingLayout;
	private TextView getYzm;
	private TextView yz_phone;

	/**
	 * Values expected in the reply's "result" field; both handlers below compare against them.
	 */
	private String wei_user = "invalid_user_status";
	private String pin_user = "invalid_pin";
	private String no_user = "nouser";
	private String suc_user = "success";// 找回密码和获取验证码的result字段都是此值
	private final String phone_FAIL = "输入的电话有误";
	private String getAuthCodeError = "获取验证码失败，请重新获取";
	private final String PWD_ERROR = "密码不能为空";// 找回新密码的新密码在判断出错时的提示
	private final String PWD_CONFIRM_ERROR = "两次密码输入不一致";// 两次输入的新密码不一致
	private final String registedWarning = "此手机号已经注册";
	private final String PHONE_EMPTY_ERROR = "电话不能为空";
	private String authCodeWrong = "请输入正确验证码";
	/**
	 * Countdown length in seconds: each loop pass in startCountdownThread sleeps 1000 ms, so 60
	 * passes take about a minute.
	 */
	private final int REGET_TIME_SPACE = 60;
	/**
	 * Volatile because the UI thread writes it (onClick, both handlers, onDestroy) while the
	 * countdown thread reads and decrements it. Setting it to 0 is how every other piece of code
	 * stops the countdown.
	 */
	private volatile int reGetCounter;
	/**
	 * Stays null until a code request returns result "success" with a "pin", and submission is
	 * refused while it is null.
	 */
	private String authCode;
	private String telephone;
	private String password;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.for_get_psw);
		MyApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		phoneEditText = (EditText) findViewById(R.id.forget_pwd_phone);
		passwordEditText = (EditText) findViewById(R.id.forget_pwd);
		passwordConfirmEditText = (EditText) findViewById(R.id.forget_pwd_confirm);
		yzmEditText = (EditText) findViewById(R.id.forget_yzm);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		getYzm = (TextView) findViewById(R.id.forget_get_yz);
		yz_phone = (TextView) findViewById(R.id.forget_yz_phone);
		forget_pro = (Button) findViewById(R.id.forget_pro);
		getYzm.setOnClickListener(this);
		forget_pro.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		String pwdConfirm;
		switch (v.getId()) {
		case R.id.forget_get_yz:
			telephone = phoneEditText.getText().toString();
			// The number must be exactly 11 characters and pass Util.isNumeric. For example,
			// "1234567890" (10 digits) gets the phone_FAIL toast and no request is sent.
			if (11 == telephone.length() && Util.isNumeric(telephone)) {
				// Swapping the button for the countdown label blocks a second request until
				// proHandler's message 1 brings the button back.
				getYzm.setVisibility(TextView.GONE);
				yz_phone.setVisibility(TextView.VISIBLE);
				// Flag 2 makes BetaRegist send order "updpwdpin". The reply arrives on this
				// Handler's looper, the UI thread here, in CommitAuthHandler.
				BetaRegist.getInstance().getAuthCode(telephone, new CommitAuthHandler(), 2);
				// The counter is set before the thread starts, so its loop sees 60 on its first
				// check.
				reGetCounter = REGET_TIME_SPACE;
				startCountdownThread();
			} else {
				Toast.makeText(ForGetPSW.this, phone_FAIL, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forget_pro:
			
			 telephone = phoneEditText.getText().toString();
			
			if ("".equals(telephone)) {
				Toast.makeText(ForGetPSW.this, PHONE_EMPTY_ERROR,Toast.LENGTH_SHORT).show();
				break;
			}
			 password = passwordEditText.getText().toString();
			if ("".equals(password)) {
				Toast.makeText(ForGetPSW.this, PWD_ERROR,Toast.LENGTH_SHORT).show();
				break;
			}
			pwdConfirm = passwordConfirmEditText.getText().toString();
			if (!password.equals(pwdConfirm)) {
				Toast.makeText(ForGetPSW.this, PWD_CONFIRM_ERROR,Toast.LENGTH_SHORT).show();
				break;
			}
			String ac = yzmEditText.getText().toString();
			// No pin has been received yet (the request is pending, failed or was never made), so
			// any typed code counts as wrong.
			if (authCode == null) {
				Toast.makeText(ForGetPSW.this, authCodeWrong,Toast.LENGTH_SHORT).show();
				break;
			}
			// Exact string match between the typed code and the pin the server returned; the
			// server is contacted only if they match.
			if (ac.equals(authCode)) {
				loadingLayout.setVisibility(LinearLayout.VISIBLE);
				BetaForget.getInstance().forgetPW(telephone,password, authCode,
						new BetaForgetHandler());
			} else {
				Toast.makeText(ForGetPSW.this, authCodeWrong,Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Zeroing the counter lets the countdown loop exit after its current sleep; the thread
		// still posts message 1 after that.
		reGetCounter = 0;
		super.onDestroy();
	}

	/**
	 * Created during construction on the UI thread, so messages posted by the countdown thread are
	 * handled there. what 0 refreshes the remaining seconds; what 1 ends the countdown and
	 * restores the request button.
	 */
	private Handler proHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				yz_phone.setText(reGetCounter + "s后重新获取");
				break;
			case 1:
				getYzm.setText(getResources().getString(R.string.pro_reget_auth));
				getYzm.setVisibility(TextView.VISIBLE);
				yz_phone.setVisibility(TextView.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void startCountdownThread() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Post a tick, sleep 1 s, then decrement. Starting at 60, this posts 60 ticks that
				// normally show 60 down to 1, then exits. An interrupted sleep skips the
				// decrement, so that second is repeated.
				while (reGetCounter > 0) {
					try {
						proHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
						reGetCounter--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached both when the countdown runs out and when another path sets the counter
				// to 0.
				proHandler.sendEmptyMessage(1);
			}
		}, "重新获取验证码");
		thread.start();
	}

	/**
	 * msg.obj is null, the simple name of a caught exception class (see the netreq request
	 * classes), or the server's JSON reply.
	 */
	private class BetaForgetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			// The overlay is hidden for every outcome first; only a parseable reply shows it
			// again.
			loadingLayout.setVisibility(LinearLayout.GONE);
			if (res == null) {
				Toast.makeText(ForGetPSW.this, "修改失败", Toast.LENGTH_SHORT).show();
			} else if (ConnectException.class.getSimpleName().equals(res)) {
				Toast.makeText(ForGetPSW.this, R.string.internet_disconn, Toast.LENGTH_SHORT).show();
			} else if (SocketTimeoutException.class.getSimpleName().equals(res)) {
				Toast.makeText(ForGetPSW.this, R.string.internet_exception, Toast.LENGTH_SHORT).show();
			} else if (Exception.class.getSimpleName().equals(res)) {
				Toast.makeText(ForGetPSW.this, "修改失败", Toast.LENGTH_SHORT).show();
			} else {
				// While a parseable reply is processed, the overlay is shown and swallows all
				// touches, because onTouch returns true. Every branch except success hides it
				// again; success finishes the activity instead.
				loadingLayout.setVisibility(LinearLayout.VISIBLE);
				loadingLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				try {
					JSONObject jo = new JSONObject(res);
					// getString throws JSONException if "result" is missing, which leads to the
					// generic failure toast in the catch.
					String result = jo.getString("result");
					if (result.equals(suc_user)) {
						Toast.makeText(ForGetPSW.this, "修改成功，请重新登陆", Toast.LENGTH_SHORT).show();
						finish();

					} else if (result.equals(no_user)) {
						loadingLayout.setVisibility(LinearLayout.GONE);
						Toast.makeText(ForGetPSW.this, "用户不存在!", Toast.LENGTH_SHORT).show();
					} else if (result.equals(pin_user)) {
						loadingLayout.setVisibility(LinearLayout.GONE);
						Toast.makeText(ForGetPSW.this, "验证码错误！", Toast.LENGTH_SHORT).show();
					} else if (result.equals(wei_user)) {
						loadingLayout.setVisibility(LinearLayout.GONE);
						Toast.makeText(ForGetPSW.this, "用户未注册！", Toast.LENGTH_SHORT).show();
					} else {
						loadingLayout.setVisibility(LinearLayout.GONE);
						Toast.makeText(ForGetPSW.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadingLayout.setVisibility(LinearLayout.GONE);
					Toast.makeText(ForGetPSW.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Every failure branch zeroes reGetCounter so the countdown ends and the request button
	 * returns. A "result" value not listed here neither stores a pin nor stops the countdown.
	 */
	private class CommitAuthHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			if (res == null) {
				reGetCounter = 0;
			} else if (ConnectException.class.getSimpleName().equals(res)) {
				Toast.makeText(ForGetPSW.this, R.string.internet_disconn, Toast.LENGTH_SHORT).show();
				reGetCounter = 0;
			} else if (SocketTimeoutException.class.getSimpleName().equals(res)) {
				Toast.makeText(ForGetPSW.this, R.string.internet_exception, Toast.LENGTH_SHORT).show();
				reGetCounter = 0;
			} else if (Exception.class.getSimpleName().equals(res)) {
				reGetCounter = 0;
			} else if ("registered".equals(res)) {
				Toast.makeText(ForGetPSW.this, registedWarning, Toast.LENGTH_SHORT).show();
				reGetCounter = 0;
			} else {
				try {
					JSONObject jo = new JSONObject(res);
					String result = jo.getString("result");
					if (result.equals(suc_user)) {
						// getString throws if "pin" is absent, so the catch below shows
						// getAuthCodeError and stops the countdown.
						authCode = jo.getString("pin");
					} else if (result.equals(wei_user)) {
						Toast.makeText(ForGetPSW.this, "用户未注册！", Toast.LENGTH_SHORT).show();
						reGetCounter = 0;
					} else if (result.equals(no_user)) {
						Toast.makeText(ForGetPSW.this, "用户不存在！", Toast.LENGTH_SHORT).show();
						reGetCounter = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForGetPSW.this, getAuthCodeError, Toast.LENGTH_SHORT).show();
					reGetCounter = 0;
				}
			}
		}
	}
}
