/*
 * Settings screen that shows and clears an image cache under the external storage directory, opens
 * AboutActivity, and logs the user out after a confirmation dialog. The cache size is measured
 * once in init; clearing also wipes the "hiscity" preferences and sets the label to 0KB without
 * measuring again. Logout clears the in-memory user, stops push and wipes the "logindata"
 * preferences, and its row is hidden when no user is set.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class SettingActivity extends BaseActivity {
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	@ViewInject(R.id.setting_clearcache)
	private View clearcache;
	@ViewInject(R.id.setting_aboutus)
	private View aboutus;
	@ViewInject(R.id.logout)
	private TextView logout;
	@ViewInject(R.id.setting_cachesize)
	private TextView cachesize;
	private Activity activity;
	private HttpConnectionUtils http;
	/**
	 * The root folder's own name, "CarRental", is what clearCache checks to keep the root itself
	 * from being deleted.
	 */
	private String image_path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CarRental/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		init();
		setListener();
	}

	private void init() {
		title.setText("设置");
		nullbtn.setVisibility(View.INVISIBLE);
		if (Constant.userinfo == null) {
			logout.setVisibility(View.GONE);
		}
		long size = getCacheSize(image_path);
		// Integer division rounds down: 1,572,864 bytes shows as 1MB, and anything below 1024
		// bytes shows as 0KB.
		if (size < 1024 * 1024) {
			cachesize.setText(size / 1024 + "KB");
		} else if (size < 1024 * 1024 * 1024) {
			cachesize.setText(size / (1024 * 1024) + "MB");
		} else {
			cachesize.setText(size / (1024 * 1024 * 1024) + "GB");
		}
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		clearcache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除共享参数中历史城市
				SharedPreferences pres = getSharedPreferences("hiscity",
						MODE_PRIVATE);
				// clear removes every key in the "hiscity" file.
				SharedPreferences.Editor edit = pres.edit();
				edit.clear();
				edit.commit();
				// 清除图片缓存
				clearCache(image_path);
				// Set directly, so any file that failed to delete is not counted in the label.
				cachesize.setText("0KB");
				Toast.makeText(SettingActivity.this, "缓存已清空", Toast.LENGTH_SHORT)
						.show();
			}
		});
		aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, AboutActivity.class));
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SettingActivity.this)
						.setMessage("是否退出？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Clearing the static user lets other screens treat the
										// app as logged out.
										Constant.userinfo = null;
										// 清掉推送
										JPushInterface
												.stopPush(getApplicationContext());
										// 清掉登陆数据
										SharedPreferences preferences = getSharedPreferences(
												"logindata", MODE_PRIVATE);
										SharedPreferences.Editor edit = preferences.edit();
										edit.putString("logindatajson", "");
										// On commit, Android applies clear before the put, so the
										// empty logindatajson entry is what remains in the file.
										edit.clear();
										edit.commit();
										finishActivity();
									}
								}).show();
			}
		});
	}

	/**
	 * Recursive byte total of all files. A missing path, or one that is not a directory or can't be
	 * listed, gives 0.
	 */
	private long getCacheSize(String path) {
		File file = new File(path);
		// listFiles gives null for a missing path or a non-directory, which makes the size 0.
		File[] files = file.listFiles();
		if (files != null) {
			long size = 0;
			for (File f : files) {
				if (f.isDirectory()) {
					size += getCacheSize(f.getAbsolutePath());
				} else {
					size += f.length();
				}
			}
			return size;
		}
		return 0;
	}

	/**
	 * Deletes files depth first, then removes each emptied subdirectory. Any directory named
	 * "CarRental", including the root, is kept; a missing root does nothing.
	 */
	private void clearCache(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					clearCache(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
			if (!file.getName().equals("CarRental"))
				file.delete();
		}
	}

}
