/*
 * Shows the signed-in user's message list. onCreate injects the views, sets the title and reads
 * the user id. onStart then posts that id to the message-list endpoint each time the screen
 * becomes visible. The JSON reply is parsed with fastjson into MsgResult. On a zero ret code, its
 * message list and its user-message list are converted to MsgGeneralItem, merged, sorted and
 * handed to a new MsgAdapter, which replaces whatever the ListView showed before.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.MsgAdapter;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.MsgGeneralItem;
import com.nortanor.carrental.bean.MsgNorBean;
import com.nortanor.carrental.bean.MsgResult;
import com.nortanor.carrental.bean.MsgSysBean;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends BaseActivity{
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	@ViewInject(R.id.msg_listview)
	private ListView listview;
	
	/**
	 * Rebuilt from scratch on each successful load, so repeated onStart calls never append to an
	 * old list.
	 */
	private List<MsgGeneralItem> lists;
	private MsgAdapter adapter;
	
	private Activity activity;
	private HttpConnectionUtils http;
	/**
	 * Stays empty when no user is signed in, and the request is still sent with that empty value.
	 */
	private String userId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgcenter);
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
		// Read only in init, which runs from onCreate, so a login made while this activity exists
		// is not picked up until it is recreated.
		if(Constant.userinfo!=null){
			userId=Constant.userinfo.getUid();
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
		Map<String,String> params=new HashMap<String,String>();
		params.put("userId", userId);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, 
				Constant.server() + "/car-api//message/getMessageList", params.entrySet(), 
				new BaseParser<MsgResult>() {
					@Override
					public MsgResult parseObject(String data) {
						return JSON.parseObject(data, MsgResult.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<MsgResult>() {
					@Override
					public void success(MsgResult object) {
						Log.d("httpConnectionOk", object.toString());
						// ret arrives as a string, so a non-numeric value makes parseInt throw;
						// any non-zero code leaves the previous list on screen.
						int res=Integer.parseInt(object.getRet());
						if(res==0){
							lists=new ArrayList<MsgGeneralItem>();
							List<MsgNorBean>norMsgs=object.getData().getMessageList();
							if(norMsgs!=null){
								for(MsgNorBean msg:norMsgs){
									// These entries use the six-argument MsgGeneralItem
									// constructor, fed with id, title, zy, fbsj, img and content.
									lists.add(new MsgGeneralItem(msg.getId(), msg.getTitle(),msg.getZy(), msg.getFbsj(), msg.getImg(),msg.getContent()));
								}
							}
							List<MsgSysBean>sysMsgs=object.getData().getUserMessage();
							if(sysMsgs!=null){
								for(MsgSysBean msg:sysMsgs){
									// User messages use the four-argument constructor with
									// nickname, order time, order number and creation time, so
									// both kinds end up as items in one list.
									lists.add(new MsgGeneralItem(msg.getNickName(), msg.getOrderTime(), msg.getOrderNum(), msg.getCreateTime()));
								}
							}
							// Sorting relies on MsgGeneralItem being Comparable; the two kinds are
							// interleaved in its natural order rather than kept grouped by source.
							Collections.sort(lists);
							adapter=new MsgAdapter(activity, lists);
							listview.setAdapter(adapter);
						}					
					}

					@Override
					public void fail(String errorinfo) {
						// Failures are only logged; the list keeps its previous contents and the
						// user sees no message.
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
					}
				});
	}
}
