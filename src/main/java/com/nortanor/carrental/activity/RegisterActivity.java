/*
 * Registers a new account by phone number in two steps. First it sends a send-code request and
 * starts a 60-second countdown on the send button. Then it sends a create-user request with the
 * phone, the password and the code. One shared text watcher re-checks all three fields after each
 * edit, and two flags plus the sec counter decide whether the send button may be clickable. The
 * phone number returned after a code is sent is kept in verifyphone, and register refuses to
 * submit until the typed phone matches it.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.StaResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.sms.ZsdkDemo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

	private Activity					activity;
	private HttpConnectionUtils			http;
	/**
	 * Set only from a successful send-code reply, taken as the text between the first and second
	 * ';' of sta. Because it is static, it keeps its value across instances of this screen for the
	 * life of the process.
	 */
	private static String				verifyphone;			// 验证手机号

	private ZsdkDemo					zsdkDemo;

	@ViewInject(R.id.title_left)
	private ImageButton					back;
	@ViewInject(R.id.title_text)
	private TextView					title;
	@ViewInject(R.id.title_right)
	private ImageButton					nullbtn;

	@ViewInject(R.id.regist_phonenumber)
	private EditText					phonenumber_et;
	@ViewInject(R.id.regist_phonenumber_divider)
	private View						phonenumber_line;
	@ViewInject(R.id.regist_verificationCode)
	private EditText					verificationCode_et;
	@ViewInject(R.id.regist_verificationCode_divider)
	private View						verificationCode_line;
	@ViewInject(R.id.regist_setpassword)
	private EditText					password_et;
	@ViewInject(R.id.regist_setpassword_divider)
	private View						password_line;

	@ViewInject(R.id.regist_getVerificationCode)
	private Button						getVerificationCode;
	@ViewInject(R.id.regist_doregist)
	private Button						doregist;

	EdittextWatcher						watcher	= new EdittextWatcher();	// 文本内容监听器
	/**
	 * The send-code button is enabled only while both flags are true. flag1 tracks whether the
	 * trimmed phone field is non-empty, and flag2 tracks whether no countdown is running.
	 */
	private boolean						verificationflag1	= false;	// 手机号已填写
	private boolean						verificationflag2	= true;	// 未在倒计时中
	/**
	 * Seconds left in the countdown, written by both the countdown thread and the UI thread.
	 * Setting it to 0 from anywhere makes the countdown loop exit at its next check, which is how
	 * failures and onDestroy end it early.
	 */
	private volatile int				sec					= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		zsdkDemo = ZsdkDemo.creatZsdkDeome(this);

		init();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The running thread sees this after its current one-second sleep and then leaves the
		// loop.
		sec = 0; // 结束倒计时
	}

	private void init() {
		title.setText("注册");
		nullbtn.setVisibility(View.INVISIBLE);
		// Both buttons start disabled, and only EdittextWatcher enables them once the fields hold
		// enough input.
		disableButton(getVerificationCode);
		disableButton(doregist);

	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		// Each divider shows the highlight colour while its field has focus and grey otherwise.
		phonenumber_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phonenumber_line.setBackgroundColor(Color.parseColor("#eeb71f"));
				} else {
					phonenumber_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
				}

			}
		});
		// The same watcher instance is attached to all three fields, so an edit in any of them
		// re-evaluates both buttons.
		phonenumber_et.addTextChangedListener(watcher);

		verificationCode_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					verificationCode_line.setBackgroundColor(Color.parseColor("#eeb71f"));
				} else {
					verificationCode_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
				}

			}
		});
		verificationCode_et.addTextChangedListener(watcher);

		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password_line.setBackgroundColor(Color.parseColor("#eeb71f"));
				} else {
					password_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
				}

			}
		});
		password_et.addTextChangedListener(watcher);

		getVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNumber = phonenumber_et.getText().toString().trim();
				// Accepts exactly 11 digits that start with 1 and have a second digit of 3–9.
				// matches() needs the whole trimmed string to fit, so "12345678901" is rejected at
				// its second digit.
				String regex = "1[3-9][0-9]{9}";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(phoneNumber);
				if (!matcher.matches()) {
					Toast.makeText(activity, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
				// The request runs asynchronously. The countdown starts at once rather than
				// waiting for the reply, and a failure reply stops it by zeroing sec.
				verification(phoneNumber);

				// Marks a countdown as running, so the watcher will not re-enable the button while
				// it lasts.
				verificationflag2 = false;
				disableButton(getVerificationCode);
				// 60秒倒计时
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Each pass shows the value, sleeps one second and decrements, so a full
						// run takes about 60 seconds. The label reads sec only when the posted
						// Runnable runs on the UI thread, so it may show the already decremented
						// value.
						sec = 60;
						while (sec > 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									getVerificationCode.setText("已发送(" + sec + "s)");
								}
							});
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							sec--;
						}
						// Runs on the UI thread after the loop ends, however sec reached 0. It
						// re-enables the button only if the phone field is still non-empty;
						// otherwise the button stays disabled until the watcher sees a phone
						// number again.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								verificationflag2 = true;
								if (verificationflag1 && verificationflag2) {
									enableButton(getVerificationCode);
									getVerificationCode.setText("重新发送验证码");
								}
							}
						});

					}
				}).start();

			}
		});

		doregist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNumber = phonenumber_et.getText().toString().trim();
				String verify = verificationCode_et.getText().toString().trim();
				String password = password_et.getText().toString().trim();
				register(phoneNumber, verify, password);
			}
		});

	}

	private void verification(final String phoneNumber) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("phone", phoneNumber);
		params.put("code", "0");
		params.put("sta", "0");

		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, Constant.server() + "/car-api//user/sign_send_code", params.entrySet(), new BaseParser<StaResult>() {

			@Override
			public StaResult parseObject(String jsonData) {
				return JSON.parseObject(jsonData, StaResult.class);
			}
		}, new HttpConnectionUtils.JsonRequestCallBack<StaResult>() {

			@Override
			public void success(StaResult object) {
				Log.d("httpConnectionOk", object.toString());
				// ret is read as a decimal code. 0 is success, 30011 means the phone is already
				// registered, and anything else is a generic send failure; every non-success path
				// zeroes sec so the send button comes back.
				int res = Integer.parseInt(object.getRet());
				switch (res) {
					case 0:
						// ";phone": the code goes by SMS only
						if (!object.getSta().contains(";")) {
							sec = 0;
							Toast.makeText(activity, object.getSta(), Toast.LENGTH_SHORT).show();
						} else {
							String[] sta = object.getSta().split(";");
							verifyphone = sta[1];
						}
						break;
					case 30011:
						sec = 0;
						Toast.makeText(activity, "手机号已存在", Toast.LENGTH_SHORT).show();
						break;
					default:
						sec = 0;
						Toast.makeText(activity, "验证码发送失败，请重试！！", Toast.LENGTH_SHORT).show();
						break;
				}
			}

			@Override
			public void fail(String errorinfo) {
				Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
				// A transport failure also ends the countdown, so the user can ask for a new code.
				sec = 0;
				Toast.makeText(activity, "验证码发送失败，请重试！！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Validates locally before any request: a password of at least 6 trimmed characters, a phone
	 * stored from a successful send-code reply, and a typed phone equal to it. Each failed check
	 * shows a toast and returns without calling the server.
	 */
	private void register(final String phoneNumber, final String verify, final String password) {
		if (password.length() < 6) {
			Toast.makeText(activity, "密码长度不得小于6位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(verifyphone)) {
			Toast.makeText(activity, "您还没有发送验证码，或验证码发送失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!phoneNumber.equals(verifyphone)) {
			Toast.makeText(activity, "手机号发生改变，请重新获取验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();

		params.put("phone", phoneNumber);
		params.put("pass", password);
		params.put("verify", verify);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, Constant.server() + "/car-api//user/createUser", params.entrySet(), new BaseParser<StaResult>() {

			@Override
			public StaResult parseObject(String jsonData) {
				return JSON.parseObject(jsonData, StaResult.class);
			}
		}, new HttpConnectionUtils.JsonRequestCallBack<StaResult>() {

			@Override
			public void success(StaResult object) {
				Log.d("httpConnectionOk", object.toString());
				int res = Integer.parseInt(object.getRet());
				// Code 0 closes the screen after success. Codes 30011 and 30014 get specific
				// messages and leave the form open for correction.
				switch (res) {
					case 0:
						Toast.makeText(activity, "注册成功！！", Toast.LENGTH_SHORT).show();
						finishActivity();
						break;
					case 30011:
						Toast.makeText(activity, "手机号已存在", Toast.LENGTH_SHORT).show();
						break;
					case 30014:
						Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, "注册失败！！", Toast.LENGTH_SHORT).show();
						break;
				}
			}

			@Override
			public void fail(String errorinfo) {
				Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
				Toast.makeText(activity, "网络异常，请检查您的网络！！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sets both clickable and enabled and swaps the colours so the look follows the state;
	 * disableButton does the exact inverse.
	 */
	private void enableButton(Button btn) {
		btn.setClickable(true);
		btn.setEnabled(true);
		btn.setTextColor(Color.parseColor("#ffffff"));
		btn.setBackgroundColor(Color.parseColor("#eeb71f"));
	}

	private void disableButton(Button btn) {
		btn.setClickable(false);
		btn.setEnabled(false);
		btn.setTextColor(Color.parseColor("#666666"));
		btn.setBackgroundColor(Color.parseColor("#d1d1d1"));
	}

	/**
	 * Recomputes both buttons from the current text of all three fields rather than from the
	 * edited Editable, so it behaves the same whichever field changed.
	 */
	class EdittextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			String phoneNumber = phonenumber_et.getText().toString().trim();
			String verify = verificationCode_et.getText().toString().trim();
			String password = password_et.getText().toString().trim();

			if (!TextUtils.isEmpty(phoneNumber)) { // 手机号不为空
				verificationflag1 = true;

				// Re-enables the send button only when no countdown is running, because flag2
				// stays false until the countdown's final step.
				if (verificationflag1 && verificationflag2) {
					enableButton(getVerificationCode);
				}
			} else {
				verificationflag1 = false;
				// An empty phone field disables the send button even in the middle of a countdown.
				// The countdown's end step then sees flag1 false and leaves the button disabled.
				disableButton(getVerificationCode);

			}

			// Example: with a phone filled in, code "1234" and password "abc12" (5 characters),
			// register stays disabled; one more password character enables it.
			if (phoneNumber.length() > 0 && verify.length() > 0 && password.length() >= 6) {
				enableButton(doregist);
			} else {
				disableButton(doregist);
			}

		}
	}

}
