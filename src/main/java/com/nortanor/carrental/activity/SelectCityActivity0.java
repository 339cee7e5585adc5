/*
 * Builds its own index bar of two labelled entries plus the letters A to Z, each a TextView sized
 * to share the screen height. Touching an entry scrolls the expandable city list to the first
 * CityAdapter.test_area entry whose text contains the entry's label. The list itself is fully
 * expanded, and group taps are ignored.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.CityAdapter;
import com.nortanor.carrental.utils.DensityUtil;

public class SelectCityActivity0 extends Activity
{
    LinearLayout indexBar;
    ExpandableListView exlistview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcity0);

        indexBar = (LinearLayout) findViewById(R.id.index);
        exlistview = (ExpandableListView) findViewById(R.id.exlistview);

        initIndexBar();
        initexlistview();
    }

    private void initIndexBar()
    {
        /**
         * 动态添加字母列表
         */
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels; // 屏幕宽（像素，如：480px）
        int height = metric.heightPixels; // 屏幕高（像素，如：800p）
        float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi;// 屏幕密度dpi（120 / 160 / 240）

        //28个字符
        Log.d("height", "totalheight:" + height);
        // Each of the 28 entries gets an equal share of the screen height after subtracting
        // DensityUtil.dip2px(this, 84); if that returns 84 on an 800-pixel screen, (800 - 84) / 28
        // gives 25 pixels, with integer division dropping the remainder.
        int childheight = (height - DensityUtil.dip2px(this, 84))/28;

        // One listener serves all 28 entries, since it reads the label from the touched view.
        OnIndexBarItemTouchListener indexBarItemTouchListener = new OnIndexBarItemTouchListener();

        TextView textview_his = new TextView(this);
        textview_his.setHeight(childheight);
        textview_his.setGravity(Gravity.CENTER);
        textview_his.setText("历史");
        textview_his.setOnTouchListener(indexBarItemTouchListener);
        indexBar.addView(textview_his);

        TextView textview_hot = new TextView(this);
        textview_hot.setHeight(childheight);
        textview_hot.setGravity(Gravity.CENTER);
        textview_hot.setText("热门");
        textview_hot.setOnTouchListener(indexBarItemTouchListener);
        indexBar.addView(textview_hot);

        // Codes 65 through 90 are 'A' through 'Z', giving 26 letter entries after the two fixed
        // ones.
        for (int i = 65; i <= 90; i++)
        {
            TextView textview = new TextView(this);
            textview.setHeight(childheight);
            textview.setGravity(Gravity.CENTER);
            textview.setText("" + (char) i);
            textview.setOnTouchListener(indexBarItemTouchListener);
            indexBar.addView(textview);
        }
    }

    private CityAdapter adapter;

    private void initexlistview()
    {
        adapter = new CityAdapter(this);
        exlistview.setAdapter(adapter);
        exlistview.setGroupIndicator(null);// 去除组得展开小箭头
        for (int i = 0; i < adapter.getGroupCount(); i++)
        {
            exlistview.expandGroup(i);// 实现全部展开
        }
        exlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                return true;// 去除组得点击事件
            }
        });

    }

    class OnIndexBarItemTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Stops at the first entry containing the label, unlike SelectCityActivity's listener,
            // where the last match wins; the index into test_area is used as the group position.
            for (int i = 0; i < CityAdapter.test_area.length; i++)
            {
                String destStr = ((TextView) v).getText().toString();
                String srcStr = CityAdapter.test_area[i];
                if (srcStr.contains(destStr))
                {
                    Log.d("indexbarlistener", srcStr + " - " + destStr + " - " + i);
                    exlistview.setSelectedGroup(i);
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    }
}
