/*
 * Shows an about screen with the installed version name and lets the user ask the server whether a
 * newer version exists. onCreate injects the views, gets the HTTP helper and wires the two click
 * listeners. onStart re-reads the version label each time the screen starts. checkVersion sends
 * that label's text as the current version, so getVersion must have filled it first. The reply
 * ends in either a toast or an update dialog that opens the returned address.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.VersionResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 关于我们
 * 
 */
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.latestversion)
	private TextView latestversion;
	@ViewInject(R.id.checkversion)
	private View checkversion;

	/**
	 * Kept so the anonymous listeners and network callbacks can pass this activity as the Context
	 * for Toast and AlertDialog.
	 */
	private Activity activity;
	private HttpConnectionUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		activity = this;
		// Every request made from this screen goes through the helper obtained here.
		http = HttpConnectionUtils.getInstance();
		init();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only on creation, so the label is refilled whenever the screen
		// comes back.
		loaddata();
	}

	private void init() {
		title.setText("关于我们");
		// INVISIBLE rather than GONE keeps the button's space in the title bar layout while hiding
		// it.
		nullbtn.setVisibility(View.INVISIBLE);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		checkversion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
	}

	private void loaddata() {
		getVersion();
	}

	private void getVersion() {
		try {
			// versionName is read for this app's own package; if the lookup throws, the label
			// keeps its layout text, and checkVersion sends that text instead.
			latestversion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查版本: a newer version is offered with its change text; 立即更新 hands its package
	 * address to the system, whose installer takes only an update signed as this app.
	 */
	private void checkVersion() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "0");
		// The version sent is whatever the label currently shows, not a value read from the
		// package manager here.
		params.put("version", latestversion.getText().toString());
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//version/checkVersion",
				params.entrySet(), new BaseParser<VersionResult>() {
					@Override
					public VersionResult parseObject(String data) {
						return JSON.parseObject(data, VersionResult.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<VersionResult>() {
					@Override
					public void success(final VersionResult object) {
						Log.d("httpConnectionOk", object.toString());
						// ret is a numeric string, and any non-zero value is treated as a
						// server-side failure; a non-numeric ret makes parseInt throw.
						if (Integer.parseInt(object.getRet()) != 0) {
							Toast.makeText(activity, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						// state 0 is a forced update and 1 an optional one; any other is up to date
						int state = object.getData().getState();
						// Example: state 2 shows the up-to-date toast, while 0 and 1 both reach
						// the same dialog.
						if (state != 0 && state != 1) {
							Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
							return;
						}
						new AlertDialog.Builder(activity)
								.setTitle("版本更新")
								.setMessage(object.getData().getChange())
								.setNegativeButton("下次再说", null)
								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Hands the returned address to whichever installed app
										// handles ACTION_VIEW for it; nothing is downloaded in
										// this screen.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(object.getData().getUrl())));
									}
								}).show();
					}

					@Override
					public void fail(String errorinfo) {
						// Every failure reported by the helper ends in the same generic network
						// toast, and the detail goes only to the log.
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						Toast.makeText(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
