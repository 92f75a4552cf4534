/*
 * Reads an 11-digit phone number and asks BetaRegist for a verification code, showing a loading
 * layout until GetAuthHandler receives the reply. When the reply is JSON with a "pin" field, the
 * handler saves the number in User and starts BetaCommitAuth with the pin as an extra, then
 * finishes. The "registered" reply, connection errors and unparsable JSON each leave the user here
 * with a toast. A null or "Exception" reply leaves the user here with no toast.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardafen.User;
import com.gardafen.intercom.R;
import com.gardafen.netreq.BetaRegist;
import com.gardafen.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BetaGetAuthCode extends Activity {
	
	private EditText phoneNumEditText;
	private LinearLayout loadingLayout;
	private Button getAuthCodeButton;
	private String phoneNum = "";
	private final String phoneNumWarning = "请输入正确手机号码";
	private final String registedWarning = "此手机号已经注册";
	private final String getAuthCodeFail = "获取验证失败";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beta_getauthcode);
		
		init();
	}
	
	private void init() {
		phoneNumEditText = (EditText)findViewById(R.id.pro_phonenum);
		loadingLayout = (LinearLayout)findViewById(R.id.layout_loading_auth);
		
		getAuthCodeButton = (Button)findViewById(R.id.pro_getauth);
		getAuthCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneNum = phoneNumEditText.getText().toString();
				// Needs exactly 11 characters that Util.isNumeric accepts; for example
				// "12345678901" passes, while a 10-digit entry gets the warning toast.
				if(11 == phoneNum.length() && Util.isNumeric(phoneNum)) {
					loadingLayout.setVisibility(View.VISIBLE);
					BetaRegist.getInstance().getAuthCode(phoneNum, new GetAuthHandler(), 1);
				} else {
					Toast.makeText(BetaGetAuthCode.this, phoneNumWarning, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private class GetAuthHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before any branch, so every reply, including null, ends the loading state.
			loadingLayout.setVisibility(View.GONE);
			String res = (String) msg.obj;
			if(res == null) {
				
			} else if ("registered".equals(res)) {
				Toast.makeText(BetaGetAuthCode.this, registedWarning, Toast.LENGTH_SHORT).show();
			} else if ("ConnectException".equals(res)) {
				Toast.makeText(BetaGetAuthCode.this, R.string.internet_disconn, Toast.LENGTH_SHORT).show();
			}else if ("SocketTimeoutException".equals(res)) {
				Toast.makeText(BetaGetAuthCode.this, R.string.internet_exception, Toast.LENGTH_SHORT).show();				
			}else if ("Exception".equals(res)) {
			}else {
				String pin = "";
				try {
					JSONObject jo = new JSONObject(res);
					// getString throws when "pin" is missing, which is handled the same way as
					// malformed JSON.
					pin = jo.getString("pin");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BetaGetAuthCode.this, getAuthCodeFail, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Saved so BetaCommitAuth can request a new code for the same number through User.
				User.getInstance().setPhoneNum(phoneNum);
				Intent intent = new Intent(BetaGetAuthCode.this, BetaCommitAuth.class);
				// BetaCommitAuth reads this same key.
				intent.putExtra("pin", pin);
				startActivity(intent);
				BetaGetAuthCode.this.finish();
			}
		}
	}
}
