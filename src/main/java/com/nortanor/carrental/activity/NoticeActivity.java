/*
 * Shows a fixed notice screen: onCreate sets the layout, fills the annotated view fields, titles
 * the bar and makes the back button close the screen.
 */
package com.nortanor.carrental.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 租车须知: the rental notice, opened from the Mine tab.
 */
public class NoticeActivity extends BaseActivity {
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// ViewUtils.inject fills the @ViewInject fields from the layout just set, so it must come
		// after setContentView and before any use of title, back or nullbtn.
		ViewUtils.inject(this);
		title.setText("租车须知");
		// INVISIBLE rather than GONE, so the unused right button still keeps its layout space in
		// the title bar.
		nullbtn.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}
}
