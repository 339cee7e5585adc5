/*
 * A single screen that edits one profile field (nickname, real name or ID card number), chosen by
 * the integer "type" extra. init reads that extra into the type field and sets the title, label
 * and hint, and the save listener switches on the same field to validate the input and pick one of
 * three request methods. Each request method posts the user id and the new value, shows the shared
 * progress dialog, and on a ret of 0 stores the value in Constant.userinfo, sets result code 200
 * and finishes.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.nortanor.carrental.utils.IdcardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class MineSetEditNorActivity extends BaseActivity {

	// values of the "type" intent extra selecting which field is edited
	private static final int CHANGE_NICKNAME = 8081;
	private static final int CHANGE_REALNAME = 8083;
	private static final int CHANGE_IDENTITY = 8084;

	/**
	 * Held so the anonymous listeners and callbacks have a Context for the dialog and toasts.
	 */
	private Activity activity;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.edit_nor_label)
	private TextView edit_nor_label;
	@ViewInject(R.id.title_right)
	private TextView save;
	@ViewInject(R.id.edit_nor)
	private EditText edit_nor;

	/**
	 * Set once in init; when the "type" extra is absent it defaults to 0, which matches no case,
	 * so the labels keep their layout values and save does nothing after the empty check.
	 */
	private int type;
	/**
	 * Shared by all three requests: shown just before a request is sent and dismissed in both its
	 * success and fail callbacks.
	 */
	private ProgressDialog dialog;
	private HttpConnectionUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting_edit_nor);
		ViewUtils.inject(this);
		activity = this;

		http = HttpConnectionUtils.getInstance();
		init();
		setListener();
	}

	/**
	 * Only the nickname case prefills the field from the "value" extra; the real name and ID cases
	 * start empty with a hint.
	 */
	private void init() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		switch (type) {
		case CHANGE_NICKNAME:
			title.setText("昵称");
			edit_nor_label.setText("昵称");
			edit_nor.setHint("填写您的昵称");
			String nickname = intent.getStringExtra("value");
			if (!TextUtils.isEmpty(nickname))
				edit_nor.setText(nickname);
			break;
		case CHANGE_REALNAME:
			title.setText("真实姓名");
			edit_nor_label.setText("真实姓名");
			edit_nor.setHint(R.string.complete_info_realname_label);
			break;
		case CHANGE_IDENTITY:
			title.setText("身份证号");
			edit_nor_label.setText("身份证号");
			edit_nor.setHint(R.string.complete_info_identity_label);
			break;
		default:
			break;
		}
		// Built after the switch for every type, so it exists before any save click can show it.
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

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces becomes "" and gets the empty-input
				// toast.
				final String edit = edit_nor.getText().toString().trim();
				if (TextUtils.isEmpty(edit)) {
					Toast.makeText(activity, "您的信息不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				switch (type) {
				case CHANGE_NICKNAME:
					// Counts UTF-16 chars: a 20-char nickname is sent, a 21-char one only shows
					// the toast and no request is made.
					if (edit.length() > 20) {
						Toast.makeText(activity, "请将昵称限制在20个字符之内",
								Toast.LENGTH_SHORT).show();
					} else {
						dialog.show();
						changeNickName(edit);
					}
					break;
				case CHANGE_REALNAME:
					dialog.show();
					changeRealName(edit);
					break;
				case CHANGE_IDENTITY:

					// The request is sent only when IdcardUtils.validateCard accepts the trimmed
					// text; otherwise a toast is shown and the dialog stays hidden.
					if (IdcardUtils.validateCard(edit)) {
						dialog.show();
						changeIdentity(edit);
					} else {
						Toast.makeText(activity, "您输入的身份证号不合法",
								Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Posts userId and nickName; the parser turns the response body into a Result, which goes to
	 * success, while fail gets an error string.
	 */
	private void changeNickName(final String edit) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Constant.userinfo.getUid());
		params.put("nickName", edit);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//user/updateNickName",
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
						// ret is parsed as an int and only 0 counts as success; the local nickname
						// changes only then, so a rejected update leaves Constant.userinfo as it
						// was.
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							Constant.userinfo.setNickname(edit);
							setResult(200);
							finish();
						} else {
							Toast.makeText(activity, "系统繁忙，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void fail(String errorinfo) {
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Same flow as changeNickName but sends the value as "name" and, on ret 0, stores it as the
	 * real name.
	 */
	private void changeRealName(final String edit) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Constant.userinfo.getUid());
		params.put("name", edit);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//user/sign_save_name",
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
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							Constant.userinfo.setRealname(edit);
							setResult(200);
							finish();
						} else {
							Toast.makeText(activity, "系统繁忙，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void fail(String errorinfo) {
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Same flow again with the value sent as "idCard"; it runs only after the ID number passed
	 * validation in the save listener.
	 */
	private void changeIdentity(final String edit) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Constant.userinfo.getUid());
		params.put("idCard", edit);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//user/sign_save_idcard",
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
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							// Stored as the card number only after the server returns ret 0.
							Constant.userinfo.setCardno(edit);
							setResult(200);
							finish();
						} else {
							Toast.makeText(activity, "系统繁忙，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void fail(String errorinfo) {
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
