package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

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
	@ViewInject(R.id.title_text)
	private TextView latestversion;
	@ViewInject(R.id.title_text)
	private View checkversion;

	private Activity activity;
	private HttpConnectionUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		init();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loaddata();
	}

	private void init() {
		title.setText("关于我们");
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

	}

	/**
	 * 检查版本
	 */
	private void checkVersion() {

	}
}
