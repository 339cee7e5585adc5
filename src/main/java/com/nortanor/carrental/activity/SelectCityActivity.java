/*
 * Shows the city list in an expandable list with every group expanded and group taps ignored, and
 * lets an index bar jump to a group. Touching an index entry passes its text to
 * OnIndexBarItemTouchListener, which scans CityAdapter.test_area for entries containing that text
 * and selects the matching group.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.CityAdapter;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.view.IndexBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SelectCityActivity extends BaseActivity
{
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	
	private ExpandableListView exlistview;
	
    private IndexBar indexBar;
    
    private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		ViewUtils.inject(this);
		activity=this;
        // indexBar and exlistview are looked up directly rather than injected, and the touch
        // listener is attached before the list is filled.
        indexBar = (IndexBar) findViewById(R.id.indexbar);
        
        exlistview = (ExpandableListView) findViewById(R.id.exlistview);
        indexBar.setOnTouchIndexListener(new OnIndexBarItemTouchListener());
        initexlistview();
        
		init();
		setListener();
	}

	private void init()
	{
		title.setText("选择城市");
		nullbtn.setVisibility(View.INVISIBLE);
	}

	private void setListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishActivity();
			}
		});
	}

	private CityAdapter adapter;
    private void initexlistview()
    {
    	adapter = new CityAdapter(activity);
    	exlistview.setAdapter(adapter);
    	exlistview.setGroupIndicator(null);// 去除组得展开小箭头
    	// Expands each group once at setup, using the group count CityAdapter reports at that
    	// moment.
    	for(int i=0;i<adapter.getGroupCount();i++){
    		exlistview.expandGroup(i);//实现全部展开
    	}
    	exlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes the tap, so groups cannot be collapsed.
				return true;//去除组得点击事件
			}
		});
    }

    class OnIndexBarItemTouchListener implements IndexBar.OnTouchIndexListener {

		@Override
		public void onTouchIndex(String destStr) {
            // The index into test_area is used as the group position. With no break, each match
            // selects its group in turn, so the last entry containing the touched text is the one
            // left selected.
            for (int i = 0; i < CityAdapter.test_area.length; i++)
            {
            	String srcStr = CityAdapter.test_area[i];
                if (srcStr.contains(destStr))
                {
                    Log.d("indexbarlistener", srcStr + " - " + destStr + " - " + i);
                    exlistview.setSelectedGroup(i);
                }
            }
		}
	}
}
