/*
 * Shows a single message passed in by the previous screen as a serialized MsgGeneralItem under the
 * "msg" extra. init chooses the labels by the item's message type, formats its time through
 * DateUtils.todate and fills the text views. The back button finishes the activity, and onStart
 * calls loaddata, whose body is empty.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.bean.MsgGeneralItem;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageInfoActivity extends BaseActivity{
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	@ViewInject(R.id.msg_title)
	private TextView msg_title;
	@ViewInject(R.id.msg_time)
	private TextView msg_time;
	@ViewInject(R.id.msg_src)
	private TextView msg_src;
	@ViewInject(R.id.msg_content)
	private TextView msg_content;
	
	private Activity activity;
	private HttpConnectionUtils http;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msginfo);
		ViewUtils.inject(this);
		
		activity=this;
		http=HttpConnectionUtils.getInstance();
		
		init();
		setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		loaddata();
	}
	
	private void init(){
		title.setText("消息中心");
		nullbtn.setVisibility(View.INVISIBLE);
		// With no "msg" extra the screen keeps the default title and empty fields.
		MsgGeneralItem msg=(MsgGeneralItem)getIntent().getSerializableExtra("msg");
		if(msg!=null){
			// Type 1 shows the item's own title. Type 0 uses one fixed label for both the screen
			// title and the heading. Any other type keeps the default title and leaves the fields
			// blank.
			if(msg.getMsgType()==1){
				title.setText("详情");
				msg_title.setText(msg.getMsgTitle());
				msg_time.setText(DateUtils.todate(msg.getMsgTime()));
				msg_content.setText(msg.getMsgContent());
			}else if(msg.getMsgType()==0){
				title.setText("系统消息");
				msg_title.setText("系统消息");
				msg_time.setText(DateUtils.todate(msg.getMsgTime()));
				msg_content.setText(msg.getMsgContent());
			}
		}
	}
	
	private void setListener(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});
		
	}
	
	private void loaddata(){
		
	}
}
