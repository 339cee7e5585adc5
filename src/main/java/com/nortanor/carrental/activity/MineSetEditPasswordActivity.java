/*
 * A password change screen that checks the old, new and confirmation fields on the device before
 * sending anything. The three focus listeners only recolor the divider under each field. The save
 * listener checks for empty fields, then minimum length, then a match, and only then shows the
 * progress dialog and calls changePassword. That posts the user id with the old and new passwords,
 * sets result code 200 and finishes on a ret of 0, and otherwise shows the server's own message.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.Result;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class MineSetEditPasswordActivity extends BaseActivity {

	/**
	 * Context for the dialog and toasts created inside the anonymous listeners.
	 */
	private Activity activity;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_right)
	private TextView save;
	@ViewInject(R.id.password_old)
	private EditText password_old_et;
	@ViewInject(R.id.password_new)
	private EditText password_new_et;
	@ViewInject(R.id.password_confirm)
	private EditText password_confirm_et;
	@ViewInject(R.id.password_old_divider)
	private View password_old_line;
	@ViewInject(R.id.password_new_divider)
	private View password_new_line;
	@ViewInject(R.id.password_confirm_divider)
	private View password_confirm_line;

	private HttpConnectionUtils http;
	/**
	 * Shown only once every local check passes, and dismissed in both request callbacks.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting_edit_password);
		ViewUtils.inject(this);
		activity = this;

		http = HttpConnectionUtils.getInstance();
		init();
		setListener();
	}

	private void init() {
		title.setText("修改密码");
		dialog = new ProgressDialog(activity);
		dialog.setTitle("修改");
		dialog.setMessage("正在修改中。。。");
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		// highlight the divider under the focused field
		password_old_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Each focus listener swaps its divider between two colors, so exactly one
					// divider is highlighted while one of the fields has focus.
					password_old_line.setBackgroundColor(Color
							.parseColor("#eeb71f"));
				} else {
					password_old_line.setBackgroundColor(Color
							.parseColor("#d1d1d1"));
				}
			}
		});

		password_new_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password_new_line.setBackgroundColor(Color
							.parseColor("#eeb71f"));
				} else {
					password_new_line.setBackgroundColor(Color
							.parseColor("#d1d1d1"));
				}
			}
		});

		password_confirm_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password_confirm_line.setBackgroundColor(Color
							.parseColor("#eeb71f"));
				} else {
					password_confirm_line.setBackgroundColor(Color
							.parseColor("#d1d1d1"));
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields are trimmed, so leading or trailing spaces are neither counted
				// toward the length nor sent.
				String password_old = password_old_et.getText().toString()
						.trim();
				String password_new = password_new_et.getText().toString()
						.trim();
				String password_confirm = password_confirm_et.getText()
						.toString().trim();

				// If any field is empty, it returns without a toast or a request.
				if (TextUtils.isEmpty(password_old)
						|| TextUtils.isEmpty(password_new)
						|| TextUtils.isEmpty(password_confirm)) {
					return;
				}

				// The minimum is checked before the match: "abc12" (5 chars) gets the length toast
				// even if the confirmation differs.
				if (password_new.length() < 6 || password_confirm.length() < 6) {
					Toast.makeText(activity, "密码长度不得小于6位",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Compared only after both passed the length check, so this toast means two
				// different passwords of valid length.
				if (!password_new.equals(password_confirm)) {
					Toast.makeText(activity, "密码不一致", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				dialog.show();
				changePassword(password_old, password_new);
			}

		});
	}

	/**
	 * Sends userId, oldPass and newPass; whether the old password is correct is left to the
	 * server.
	 */
	private void changePassword(String password_old, String password_new) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Constant.userinfo.getUid());
		params.put("oldPass", password_old);
		params.put("newPass", password_new);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//user/sign_update_pass",
				params.entrySet(), new BaseParser<Result>() {

					@Override
					public Result parseObject(String data) {
						return JSON.parseObject(data, Result.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<Result>() {

					@Override
					public void success(Result object) {
						Log.d("httpConnectionOk", object.toString());
						dialog.dismiss();
						// Only ret 0 counts as success; any other value shows the server's desp
						// text rather than a fixed message.
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							// No field of Constant.userinfo changes here; the caller gets only
							// result code 200.
							setResult(200);
							finish();
						} else {
							Toast.makeText(activity, object.getDesp(),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void fail(String errorinfo) {
						// A transport failure dismisses the dialog and leaves all three fields as
						// typed, so the user can tap save again.
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
