/*
 * Collects a real name and an ID card number, checks them locally, and posts them to the server
 * for the logged-in user. init pre-fills both fields from the shared Constant.userinfo record.
 * setListener wires the focus highlighting and the save action, which calls cert while a progress
 * dialog is shown. On success cert writes both values back into Constant.userinfo, sets result
 * code 200 and finishes, so the caller finds the updated record in memory.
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
import com.nortanor.carrental.utils.IdcardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class CertificationActivity extends BaseActivity {
	@ViewInject(R.id.title_text)
	private TextView title;
	/**
	 * The title bar's right slot serves as the save button on this screen.
	 */
	@ViewInject(R.id.title_right)
	private TextView save;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.complete_info_realname)
	private EditText realname_et;
	@ViewInject(R.id.complete_info_realname_divider)
	private View realname_line;
	@ViewInject(R.id.complete_info_identity)
	private EditText identity_et;
	@ViewInject(R.id.complete_info_identity_divider)
	private View identity_line;

	private Activity activity;
	private HttpConnectionUtils http;
	/**
	 * Created once in init and reused; it is shown before each request and dismissed in both
	 * callbacks.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		init();
		setListener();
	}

	private void init() {
		title.setText("完善信息");
		// A field is pre-filled only when the user record exists and that value is non-empty;
		// otherwise it keeps its layout content.
		if (Constant.userinfo != null
				&& !TextUtils.isEmpty(Constant.userinfo.getRealname())) {
			realname_et.setText(Constant.userinfo.getRealname());
			realname_et.setClickable(false);
		}
		if (Constant.userinfo != null
				&& !TextUtils.isEmpty(Constant.userinfo.getCardno())) {
			identity_et.setText(Constant.userinfo.getCardno());
			identity_et.setClickable(false);
		}
		dialog = new ProgressDialog(activity);
		dialog.setTitle("完善信息");
		dialog.setMessage("正在处理中。。。");
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		realname_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The divider under the focused field switches between two fixed colours on
					// focus and blur, and both fields use the same pair.
					realname_line.setBackgroundColor(Color
							.parseColor("#eeb71f"));
				} else {
					realname_line.setBackgroundColor(Color
							.parseColor("#d1d1d1"));
				}
			}
		});
		identity_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					identity_line.setBackgroundColor(Color.parseColor("#eeb71f"));
				} else {
					identity_line.setBackgroundColor(Color.parseColor("#d1d1d1"));
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so that input made only of spaces counts as empty in the check below.
				final String realname = realname_et.getText().toString().trim();
				final String identity = identity_et.getText().toString().trim();
				// Login is checked first because cert reads the uid from Constant.userinfo without
				// checking it again.
				if (Constant.userinfo == null
						|| TextUtils.isEmpty(Constant.userinfo.getUid())) {
					Toast.makeText(activity, "您现在未登录，请先登录后在尝试",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(realname)
						|| TextUtils.isEmpty(identity)) {
					// An empty name or ID ends the click silently, with no toast.
					return;
				}
				// IdcardUtils.validateCard decides whether the number is acceptable; a number it
				// rejects never reaches the server.
				if (!IdcardUtils.validateCard(identity)) {
					Toast.makeText(activity, "您输入的身份证号不合法",
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.show();
				cert(realname, identity);
			}
		});
	}

	/**
	 * 完善用户信息
	 */
	private void cert(final String realname, final String identity) {
		Map<String, String> params = new HashMap<String, String>();
		// The click handler is the only caller and has already checked that userinfo and its uid
		// are non-empty.
		params.put("userId", Constant.userinfo.getUid());
		params.put("realName", realname);
		params.put("cardNo", identity);

		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//user/updateCardNoById",
				params.entrySet(), new BaseParser<Result>() {

					@Override
					public Result parseObject(String content) {
						return JSON.parseObject(content, Result.class);
					}

				}, new HttpConnectionUtils.JsonRequestCallBack<Result>() {

					@Override
					public void success(Result object) {
						Log.d("httpConnectionOk", object.toString());
						// Dismissed before ret is examined so the dialog closes on both the
						// success path and the busy path.
						dialog.dismiss();
						// ret is parsed as an int: 0 counts as success, and any other value shows
						// the busy toast and leaves the form open for another try.
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							// The shared in-memory record is updated so code that reads
							// Constant.userinfo later sees the new name and ID without a reload.
							Constant.userinfo.setRealname(realname);
							Constant.userinfo.setCardno(identity);
							// Result code 200 reaches the launching activity only because it is
							// set before finish.
							setResult(200);
							CertificationActivity.this.finish();
						} else {
							Toast.makeText(activity, "系统繁忙，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						// A network failure also closes the dialog, leaving the entered values in
						// place for a retry.
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
