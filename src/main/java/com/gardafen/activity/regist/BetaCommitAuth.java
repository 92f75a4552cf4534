/*
 * Checks the verification code the user types against the code passed in the launching intent
 * under "pin". On a match it opens BetaRegister and closes itself. A background countdown thread
 * posts to proHandler once a second, relabelling the reget button and re-enabling it when
 * reGetCounter reaches zero. Requesting a new code sends the phone number stored in User to
 * BetaRegist, and CommitAuthHandler replaces authCode with the new pin from the reply.
 */
package com.gardafen.activity.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardafen.User;
import com.gardafen.intercom.R;
import com.gardafen.netreq.BetaRegist;

import org.json.JSONException;
import org.json.JSONObject;

public class BetaCommitAuth extends Activity {

	private EditText authCodeEditText;
	private Button commitAuthButton;
	private Button regetAuthButton;
	private String authCode;
	private String getAuthCodeError = "获取验证码失败，请重新获取";
	private String authCodeWrong = "请输入正确验证码";
	
	/**
	 * Seconds the reget button stays disabled after a request; the countdown thread subtracts one
	 * per second.
	 */
	private final int REGET_TIME_SPACE = 60;	//重新获取验证码时间间隔
	
	/**
	 * Written by the UI thread and read and decremented by the countdown thread, hence volatile;
	 * zero or less ends the countdown and allows a new request.
	 */
	private volatile int reGetCounter;	//重新获取剩余时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beta_commitauthcode);
		
		// Null when the extra is absent, in which case init shows the error toast and enables
		// reget at once.
		authCode = getIntent().getStringExtra("pin");
		
		init();
	}

	@Override
	protected void onDestroy() {
		// Zeroing makes the countdown loop exit at its next check, about one second later at most.
		reGetCounter = 0;
		super.onDestroy();
	}
	
	private void init() {
		authCodeEditText = (EditText)findViewById(R.id.pro_authcode);
		commitAuthButton = (Button)findViewById(R.id.pro_commitauth);
		regetAuthButton = (Button)findViewById(R.id.pro_reget_authcode);
		
		commitAuthButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ac = authCodeEditText.getText().toString();
				// Exact string match; when authCode is null, equals is false, so any input gets
				// the wrong-code toast.
				if(ac.equals(authCode)) {
					//验证码正确，进入注册
					Intent intent = new Intent(BetaCommitAuth.this, BetaRegister.class);
					startActivity(intent);
					BetaCommitAuth.this.finish();
				} else {
					Toast.makeText(BetaCommitAuth.this, authCodeWrong, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		regetAuthButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A positive counter means a countdown is still running, so taps during it start
				// no second request or thread.
				if (reGetCounter <= 0) {
					BetaRegist.getInstance().getAuthCode(User.getInstance().getPhoneNum(), new CommitAuthHandler(), 1);
					reGetCounter = REGET_TIME_SPACE;
					regetAuthButton.setEnabled(false);
					startCountdownThread();
				}
			}
		});
		
		if(authCode == null) {
			Toast.makeText(this, getAuthCodeError, Toast.LENGTH_SHORT).show();
			reGetCounter = 0;
			regetAuthButton.setEnabled(true);
		} else {
			reGetCounter = REGET_TIME_SPACE;
			regetAuthButton.setEnabled(false);
			startCountdownThread();
		}
	}
	
	private void startCountdownThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each pass shows the current value, sleeps, then decrements, so starting from 60
				// the label shows 60 down to 1 before message 1 restores it.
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
	 * Created during field initialisation on the main thread, so its messages run there and may
	 * touch the button.
	 */
	private Handler proHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				regetAuthButton.setText(reGetCounter+"s后重新获取");
				break;
			case 1:
				regetAuthButton.setText(getResources().getString(R.string.pro_reget_auth));
				regetAuthButton.setEnabled(true);
				break;
			}
		};
	};
	
	private class CommitAuthHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			if(res == null) {
				
			} else if ("ConnectException".equals(res)) {
				Toast.makeText(BetaCommitAuth.this, R.string.internet_disconn, Toast.LENGTH_SHORT).show();
			}else if ("SocketTimeoutException".equals(res)) {
				Toast.makeText(BetaCommitAuth.this, R.string.internet_exception, Toast.LENGTH_SHORT).show();				
			}else if ("Exception".equals(res)) {
			}else {
				String pin = "";
				try {
					JSONObject jo = new JSONObject(res);
					pin = jo.getString("pin");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BetaCommitAuth.this, getAuthCodeError, Toast.LENGTH_SHORT).show();
					// Ending the countdown early brings the reget button back within about a
					// second.
					reGetCounter = 0;
					return;
				}
				
				// Only the newest pin is accepted from now on; an earlier code no longer matches.
				authCode = pin;
			}
		}
	}
}
