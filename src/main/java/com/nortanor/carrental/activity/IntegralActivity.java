/*
 * Shows the signed-in user's points. Each time the screen becomes visible it posts the user id to
 * the server, shows the first entry's count as the total and fills a LinearLayout with one
 * inflated row per entry. The user id is read once in onCreate from Constant.userinfo, so it stays
 * empty if there is no user info at that point.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.IntegralBean;
import com.nortanor.carrental.bean.IntegralResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralActivity extends BaseActivity {
    private Activity activity;
    private HttpConnectionUtils http;
    private String userId="";
    @ViewInject(R.id.title_left)
    private ImageButton back;
    @ViewInject(R.id.title_text)
    private TextView title;
    @ViewInject(R.id.title_right)
    private ImageButton nullbtn;
    @ViewInject(R.id.integral_score)
    private TextView integral_score;
    @ViewInject(R.id.integral_label)
    private TextView integral_label;
    @ViewInject(R.id.integral_listview)
    private LinearLayout integral_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_integral);
        ViewUtils.inject(this);
        activity = this;
        http = HttpConnectionUtils.getInstance();
        init();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the list every time the user comes
        // back to this screen.
        loaddata();
    }

    private void init() {
        title.setText("我的积分");
        nullbtn.setVisibility(View.INVISIBLE);
        // Starts at 0 so the total shows a value before, or without, a successful load.
        integral_score.setText("0");
        if(Constant.userinfo!=null)
        {
            userId=Constant.userinfo.getUid();
        }
    }

    private void setListener() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }
    private void loaddata()
    {
        Map<String,String> params=new HashMap<>();
        params.put("userId",userId);
        http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
                Constant.server() + "/car-api//integral/getIntegralList",
                params.entrySet(),
                new BaseParser<IntegralResult>() {
                    @Override
                    public IntegralResult parseObject(String data) {
                        return JSON.parseObject(data, IntegralResult.class);
                    }
                },
                new HttpConnectionUtils.JsonRequestCallBack<IntegralResult>() {
                    @Override
                    public void success(IntegralResult object) {
                        Log.d("httpConnectionOk",object.toString());
                        int res = Integer.parseInt(object.getRet());
                        // A non-zero ret is ignored, so the screen keeps whatever it showed
                        // before.
                        if (res==0) {
                            List<IntegralBean> lists=object.getData().getIntegralList();
                            // The total comes from the first entry's count, so it is updated only
                            // when at least one entry exists; an empty list leaves both the total
                            // and the rows unchanged.
                            if(lists.size() > 0)
                            {
                                integral_score.setText(lists.get(0).getCount());
                                initlistview(lists);
                            }
                        }
                    }

                    @Override
                    public void fail(String errorinfo) {
                        // Failures are only logged; nothing on screen changes.
                        Log.d("httpConnectionErr","errorinfo:"+errorinfo);

                    }
                });
    }
    private void initlistview(List<IntegralBean> lists)
    {
        // Clearing first keeps repeated loads from onStart from stacking duplicate rows.
        integral_listview.removeAllViews();
        for (IntegralBean integralitem : lists) {

            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_integral, null);
            TextView integral_info = (TextView) convertView.findViewById(R.id.integral_info);
            TextView integral_time = (TextView) convertView.findViewById(R.id.integral_time);
            // This local shadows the integral_score field, so it sets the score shown in the row,
            // not the total at the top.
            TextView integral_score = (TextView) convertView.findViewById(R.id.integral_score);
            integral_info.setText(integralitem.getName());
            integral_time.setText(DateUtils.todatetime(integralitem.getCreateTime()));
            integral_score.setText(integralitem.getIntegtral());
            integral_listview.addView(convertView);
        }
    }


}
