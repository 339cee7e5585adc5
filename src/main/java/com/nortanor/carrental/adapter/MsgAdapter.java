/*
 * Builds one row per message item and reuses the given row view when there is one. getView chooses
 * the icon, title and text by message type, sets the time, and binds a click listener that carries
 * the item to the detail screen.
 */
package com.nortanor.carrental.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.activity.MessageInfoActivity;
import com.nortanor.carrental.application.BasicAdapter;
import com.nortanor.carrental.bean.MsgGeneralItem;

import java.util.List;

/**
 * Rows of the message centre: titled notices show their abstract, order notices their text.
 * Tapping a row opens MessageInfoActivity with the item as extra "msg".
 */
public class MsgAdapter extends BasicAdapter<MsgGeneralItem> {

	public MsgAdapter(Context context, List<MsgGeneralItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is passed. A recycled row keeps its old content until
		// it is overwritten, which is why both branches below set the image, the title and the
		// content.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_msg, null);
		}
		ImageView msg_img = (ImageView) convertView.findViewById(R.id.msg_img);
		TextView msg_title = (TextView) convertView.findViewById(R.id.msg_title);
		TextView msg_time = (TextView) convertView.findViewById(R.id.msg_time);
		TextView msg_content = (TextView) convertView.findViewById(R.id.msg_content);
		final MsgGeneralItem msg = lists.get(position);
		// Type 1 uses the item's own title and abstract. Every other type, 0 included, shows the
		// fixed title and the full content.
		if (msg.getMsgType() == 1) {
			msg_img.setImageResource(R.drawable.msg_info);
			msg_title.setText(msg.getMsgTitle());
			msg_content.setText(msg.getMsgAbstracts());
		} else {
			msg_img.setImageResource(R.drawable.sysmsg);
			msg_title.setText("系统消息");
			msg_content.setText(msg.getMsgContent());
		}
		msg_time.setText(msg.getMsgTime());
		// The listener is set again on every bind, so a recycled row opens the item now at this
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MessageInfoActivity.class);
				intent.putExtra("msg", msg);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
