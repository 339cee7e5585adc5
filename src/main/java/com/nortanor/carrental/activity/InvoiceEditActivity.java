/*
 * Creates or renames one invoice title and saves it to the local xUtils database. init reads the
 * optional id and title extras sent by the list screen; a non-empty title switches the header to
 * edit mode and pre-fills the field. On save, the trimmed text becomes a new InvoiceItem. That
 * item carries the existing id when one was passed, so saveOrUpdate writes over that row instead
 * of adding one.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class InvoiceEditActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_right)
	private TextView save;

	@ViewInject(R.id.invoice_title)
	private EditText invoice_title;

	private HttpConnectionUtils http;
	private Activity activity;
	private DbUtils db=null;
	//点击编辑后id才有数据
	private int invoiceId=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_create);
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		db=DbUtils.create(activity);
		
		init();
		setListener();
	}

	private void init() {
		title.setText("新增");
		Intent intent = getIntent();
		invoiceId = intent.getIntExtra("id", -1);
		String title = intent.getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			this.title.setText("编辑");
			invoice_title.setText(title);
		}
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = invoice_title.getText().toString().trim();
				// An empty or blank title does nothing: there is no save and no toast, and the
				// screen stays open.
				if (!TextUtils.isEmpty(title)) {
					InvoiceItem invoice = new InvoiceItem(title);
					if(invoiceId>-1){
						invoice.setId(invoiceId);
					}
					try {
						db.saveOrUpdate(invoice);
						Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
					} catch (DbException e) {
						Log.e("DbUtils", "db save failed");
						e.printStackTrace();
						Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
					}
					
					// This is reached after success and failure alike, so the user returns to the
					// list either way, and the list's onStart reloads the rows.
					finishActivity();
				}

			}
		});
	}

}
