/*
 * Lists the invoice entries stored in the local xUtils database and lets the user open one, pick
 * one for a caller, or delete several. onStart calls loaddata, which reads every InvoiceItem row
 * and rebuilds the list in normal mode through initView. The title-bar button switches to
 * selection mode through editView, which collects ticked ids into del_id. A second press deletes
 * those rows and reloads. Rows are rebuilt from scratch each time, and both list builders read the
 * same lists field.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.bean.InvoiceItem;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class InvoiceActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;

	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_right)
	private TextView edit;

	@ViewInject(R.id.integral_create)
	private TextView create;

	@ViewInject(R.id.integral_listview)
	private LinearLayout listview;

	private HttpConnectionUtils http;
	private Activity activity;
	/**
	 * Read from the launching intent; when true, tapping a row hands the chosen invoice back to
	 * the caller instead of opening the editor.
	 */
	private boolean orderflag = false;
	/**
	 * True while rows show selection boxes; the edit button's click checks it to choose between
	 * entering selection mode and deleting the ticked rows.
	 */
	private boolean isedit = false;

	private List<InvoiceItem> lists = new ArrayList<InvoiceItem>();
	/**
	 * Ids ticked in selection mode; it is cleared on entering that mode so choices from an earlier
	 * round are not deleted.
	 */
	private List<Integer> del_id = new ArrayList<Integer>();

	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_invoice);
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		
		db=DbUtils.create(activity);

		init();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here rather than only in onCreate means rows added or changed in the editor
		// show up when the user comes back.
		loaddata();
	}
	
	private void init() {
		title.setText("我的发票");
		edit.setText("编辑");
		orderflag = getIntent().getBooleanExtra("orderflag", false);
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isedit) {
					isedit = false;
					edit.setText("编辑");
					create.setVisibility(View.VISIBLE);
					
					
					// Each id is deleted on its own, so one failed delete is logged and the rest
					// still go ahead; a toast is shown for each row that succeeds.
					for(Integer id : del_id){
						try {
							db.deleteById(InvoiceItem.class, id);
							Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
						} catch (DbException e) {
							Log.e("DbUtils", id+"delete failed");
							e.printStackTrace();
						}
					}
					
					// The reload rebuilds the list in normal mode, which also hides the edit
					// button if no rows remain.
					loaddata();
				} else {
					isedit = true;
					edit.setText("删除");
					create.setVisibility(View.INVISIBLE);
					del_id.clear();
					editView();
				}
			}
		});

		create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, InvoiceEditActivity.class));
			}
		});
	}

	private void loaddata() {
		
		try {
			// If the query throws, lists keeps its previous contents; a null result is handled
			// just below.
			lists=db.findAll(InvoiceItem.class);
		} catch (DbException e) {
			Log.e("DbUtils", "db find failed");
			e.printStackTrace();
		}
		
		// With no rows there is nothing to edit, so the title-bar button is hidden entirely.
		if(lists == null || lists.size() == 0){
			edit.setVisibility(View.GONE);
		}else{
			edit.setVisibility(View.VISIBLE);
		}
		
		initView();

	}

	private void initView() {
		if (lists != null) {
			listview.removeAllViews();
			for (final InvoiceItem invoice : lists) {
				Log.d("invoice", invoice.toString());
				View convertview = LayoutInflater.from(activity).inflate(
						R.layout.item_invoice_nor, null);
				TextView title = (TextView) convertview
						.findViewById(R.id.invoice_title);
				title.setText(invoice.getTitle());
				convertview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								InvoiceEditActivity.class);
						// id and title are the extras the editor reads; in order mode the same
						// intent carries them back to the caller with result code 200.
						intent.putExtra("id", invoice.getId());
						intent.putExtra("title", invoice.getTitle());
						if(!orderflag){
							startActivity(intent);
						}else{
							setResult(200, intent);
							finishActivity();
						}
						
					}
				});
				listview.addView(convertview);
			}
		}
	}

	private void editView() {
		if (lists != null) {
			listview.removeAllViews();
			for (final InvoiceItem invoice : lists) {
				Log.d("invoice", invoice.toString());
				View convertview = LayoutInflater.from(activity).inflate(
						R.layout.item_invoice_edit, null);
				TextView title = (TextView) convertview
						.findViewById(R.id.invoice_title);
				final ImageView isSelect = (ImageView) convertview
						.findViewById(R.id.invoice_edit);
				title.setText(invoice.getTitle());
				// The tag holds each row's selected state; it starts false, so every row is
				// unticked when selection mode opens.
				isSelect.setTag(false);
				convertview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((Boolean) isSelect.getTag()) {
							isSelect.setTag(false);
							isSelect.setImageResource(R.drawable.checked);
							// Cast to Integer so List.remove(Object) runs and drops the id value;
							// an int argument would pick remove(int) and treat it as a position.
							// For example, with del_id holding [7] and id 7, an int call would try
							// index 7.
							del_id.remove((Integer)invoice.getId());
						} else {
							isSelect.setTag(true);
							isSelect.setImageResource(R.drawable.checked_);
							del_id.add(invoice.getId());
						}
					}
				});
				listview.addView(convertview);
			}
		}
	}
}
