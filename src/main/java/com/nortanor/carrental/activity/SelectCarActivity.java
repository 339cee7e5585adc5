/*
 * Lists rental cars for the store and the pick-up and return times held in
 * SelfDrivingFragment.orderInfo, filtered by a price band and by checked car types and brands.
 * Each time the activity starts, loaddata fetches the type and brand lists for the filter menus
 * and queryCar(0) loads the first page of cars. The three tabs open one shared overlay whose rows
 * are rebuilt each time it opens. Price rows query at once, while type and brand rows only toggle
 * flags; tapping the overlay background turns those flags into comma-joined codes and then
 * queries. Pull-down reloads page 0, pull-up appends the next page, and curPage tracks the page
 * last asked for.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.CarAdapter;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.CarBean;
import com.nortanor.carrental.bean.CarResult;
import com.nortanor.carrental.bean.CarStyleBean;
import com.nortanor.carrental.bean.CarStyleResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCarActivity extends BaseActivity
{
    @ViewInject(R.id.title_text)
    private TextView title;
    @ViewInject(R.id.title_left)
    private ImageButton back;
    @ViewInject(R.id.title_right)
    private ImageButton nullbtn;

    /**
     * Overlay shown while a filter menu is open; tapping it closes the menu and applies the type
     * and brand checks.
     */
    @ViewInject(R.id.select_car_menuitem_view)
    private View menuitem_bg;
    /**
     * Container that each show*Menu method empties and refills with one row per option.
     */
    @ViewInject(R.id.select_car_menuitem_listview)
    private LinearLayout menuitem_listview;
    @ViewInject(R.id.select_car_menu_price)
    private TextView menu_price;
    @ViewInject(R.id.select_car_menu_type)
    private TextView menu_type;
    @ViewInject(R.id.select_car_menu_brand)
    private TextView menu_brand;

    /**
     * Looked up with findViewById in initPullToRefresh rather than injected; queryCar's callbacks
     * use it to stop the refresh indicator.
     */
    private PullToRefreshListView pull_to_refresh_listview;

    private Activity activity;
    /**
     * Null until the first successful page arrives; queryCar treats null as a reason to build a
     * new adapter even for a page above 0.
     */
    private CarAdapter adapter;

    private HttpConnectionUtils http;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        ViewUtils.inject(this);
        activity = this;

        http = HttpConnectionUtils.getInstance();
        // init and setListener read the injected views, so they must run after ViewUtils.inject.
        init();
        setListener();

        initPullToRefresh();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, not only the first, so returning to this screen refetches both menu
        // lists and replaces the car list with page 0.
        loaddata();
    }

    private void init()
    {
        title.setText("选择车型");
        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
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
        // Each tab opens its menu and then shows itself in the accent color while dimming the
        // other two; hideMenu later returns all three to the normal color.
        menu_price.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPriceMenu();
                menu_price.setTextColor(Color.parseColor("#eeb71f"));
                menu_type.setTextColor(Color.parseColor("#333333"));
                menu_brand.setTextColor(Color.parseColor("#333333"));
            }
        });
        menu_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTypeMenu();
                menu_price.setTextColor(Color.parseColor("#333333"));
                menu_type.setTextColor(Color.parseColor("#eeb71f"));
                menu_brand.setTextColor(Color.parseColor("#333333"));
            }
        });
        menu_brand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBrandMenu();
                menu_price.setTextColor(Color.parseColor("#333333"));
                menu_type.setTextColor(Color.parseColor("#333333"));
                menu_brand.setTextColor(Color.parseColor("#eeb71f"));
            }
        });
        // Tapping the overlay is what applies type and brand choices: it closes the menu, rebuilds
        // both code strings from the isCheck flags and reloads from page 0, even when nothing
        // changed.
        menuitem_bg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideMenu();

                // Codes are joined with a trailing comma: with codes A and B checked the result is
                // "A,B,", and with nothing checked it stays empty and is sent that way.
                type_code = "";
                for (int i = 0; i < type.size(); i++)
                {
                    if (type.get(i).isCheck)
                    {
                        type_code += type.get(i).getCode() + ",";
                    }
                }

                brand_code = "";
                for (int i = 0; i < brand.size(); i++)
                {
                    if (brand.get(i).isCheck)
                    {
                        brand_code += brand.get(i).getCode() + ",";
                    }
                }
                Log.d("CarStyleCode", "type_code:" + type_code + " brand_code:" + brand_code);
                // A filter change always starts over at page 0, so the list is replaced rather
                // than appended to.
                queryCar(0);
            }
        });
    }

    /**
     * Page last requested; pages count from 0. queryCar overwrites it, so a footer pull continues
     * from whatever page the latest filter change or refresh loaded. A page that fails to load
     * steps it back, so the next footer pull asks for that page again.
     */
    private int curPage = 0;
    private void initPullToRefresh()
    {
        pull_to_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // BOTH enables the pull-down header and the pull-up footer; the listener below tells them
        // apart by which one is showing.
        pull_to_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_refresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The current date and time, abbreviated, become the loading layout's last-updated
                // text.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (pull_to_refresh_listview.isHeaderShown())
                {
                    // A header pull starts over: curPage 0 makes queryCar replace the list.
                    curPage = 0;
                    queryCar(curPage);
                }
                else if (pull_to_refresh_listview.isFooterShown())
                {
                    // A footer pull asks for the page after the last one requested; if it fails,
                    // queryCar's callback steps curPage back so the same page is asked for again.
                    ++curPage;
                    queryCar(curPage);
                }
            }
        });
    }

    /**
     * Waits on a background thread, then, on the UI thread, reloads everything through loaddata
     * and ends the refresh animation; the Boolean argument is passed through as the result.
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Boolean... params)
        {
            try
            {
                // An interruption only ends the wait early; the result is still returned.
                Thread.sleep(800);
            }
            catch (InterruptedException e)
            {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (result)
            {

            }
            else
            {

            }

            loaddata();
            pull_to_refresh_listview.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Issues three requests back to back: types, brands, then page 0 of cars. The list fields
     * change only inside the success callbacks, so until the type or brand callback has run, that
     * menu shows only its unlimited row.
     */
    private void loaddata()
    {
        Map<String, String> params1 = new HashMap<String, String>();
        // The type and brand requests differ in endpoint and in this type parameter; both replies
        // parse into CarStyleResult.
        params1.put("type", "1");
        http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, Constant.server() + "/car-api//car/carTypeList",
                params1.entrySet(), new BaseParser<CarStyleResult>()
        {
            @Override
            public CarStyleResult parseObject(String data)
            {
                return JSON.parseObject(data, CarStyleResult.class);
            }
        }, new HttpConnectionUtils.JsonRequestCallBack<CarStyleResult>()
        {

            @Override
            public void success(CarStyleResult object)
            {
                Log.d("httpConnectionOk", object.toString());
                // Only ret 0 counts as success; any other value leaves the previous list in place,
                // and a ret that is not an integer makes parseInt throw.
                int res = Integer.parseInt(object.getRet());
                if (res == 0)
                {
                    // Replaces the list object, so menus built afterwards read isCheck from the
                    // new beans, while type_code keeps the codes from the old ones until the
                    // overlay is tapped again.
                    type = object.getData().getCarTypeList();
                }
            }

            @Override
            public void fail(String errorinfo)
            {
                Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
            }
        });

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("type", "4");
        http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, Constant.server() + "/car-api//car/carBrandList",
                params2.entrySet(), new BaseParser<CarStyleResult>()
        {
            @Override
            public CarStyleResult parseObject(String data)
            {
                return JSON.parseObject(data, CarStyleResult.class);
            }
        }, new HttpConnectionUtils.JsonRequestCallBack<CarStyleResult>()
        {

            @Override
            public void success(CarStyleResult object)
            {
                Log.d("httpConnectionOk", object.toString());
                int res = Integer.parseInt(object.getRet());
                if (res == 0)
                {
                    // The brand reply is read through the same getCarTypeList accessor as the type
                    // reply, since both use CarStyleResult.
                    brand = object.getData().getCarTypeList();
                }
            }

            @Override
            public void fail(String errorinfo)
            {
                Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
            }
        });

        // The car request is sent straight after the menu requests and uses the current type_code
        // and brand_code, not the lists just requested.
        queryCar(0);
    }

    /**
     * Requests one page of 20 cars for the order's store and times with the current price band and
     * codes. Page 0 replaces the list and later pages append. curPage is set before the request so
     * callbacks can tell whether a newer request has moved it since.
     */
    private void queryCar(final int page)
    {
        curPage = page;
        // price_code indexes a bound pair: for price_code 2 the request carries startPrice "150"
        // and endPrice "300", and index 0 spans "0" to "10000".
        String low = price_codes[price_code][0];
        String max = price_codes[price_code][1];
        Map<String, String> params = new HashMap<String, String>();
        params.put("mdid", SelfDrivingFragment.orderInfo.borrowcar_store);
        // The app's own DateUtils is written out in full because android.text.format.DateUtils is
        // the one imported.
        params.put("zckssj", com.nortanor.carrental.utils.DateUtils.todate(SelfDrivingFragment.orderInfo.borrowcar_time));
        params.put("zcjssj", com.nortanor.carrental.utils.DateUtils.todate(SelfDrivingFragment.orderInfo.returncar_time));
        params.put("startPrice", low);
        params.put("endPrice", max);
        params.put("carType", type_code);
        params.put("carBrand", brand_code);
        params.put("pageSize", "20");
        // The callbacks capture page, so each reply is handled against the page it asked for even
        // if curPage has moved since.
        params.put("curPage", page + "");
        http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
                Constant.server() + "/car-api//car/queryCarListByMdOrTime", params.entrySet(),
                new BaseParser<CarResult>()
        {
            @Override
            public CarResult parseObject(String data)
            {
                return JSON.parseObject(data, CarResult.class);
            }
        }, new HttpConnectionUtils.JsonRequestCallBack<CarResult>()
        {

            @Override
            public void success(CarResult object)
            {
                Log.d("httpConnectionOk", object.toString());
                // Stops the pull indicator before ret is checked, so it ends for an accepted and a
                // rejected reply alike.
                pull_to_refresh_listview.onRefreshComplete();
                int res = Integer.parseInt(object.getRet());
                if (res == 0)
                {
                    if (page == 0 || adapter == null)
                    {
                        // Page 0 (or the first page to load at all) gets a new adapter around the
                        // new list. Later pages add to that same list object, so lists must stay
                        // the one the adapter was built with.
                        lists = object.getData().getCarListResp();
                        adapter = new CarAdapter(activity, lists);
                        pull_to_refresh_listview.setAdapter(adapter);
                    }
                    else
                    {
                        // Appends to the list the adapter holds and notifies it, so the new rows
                        // appear below the current ones.
                        lists.addAll(object.getData().getCarListResp());
                        adapter.notifyDataSetChanged();
                    }
                }
                else if (page > 0 && curPage == page)
                {
                    curPage--;
                }
            }

            @Override
            public void fail(String errorinfo)
            {
                Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
                pull_to_refresh_listview.onRefreshComplete();
                // The curPage == page check skips the step-back when another request has moved
                // curPage meanwhile: if a footer pull for page 3 fails after a header pull set
                // curPage to 0, curPage stays 0 instead of becoming -1.
                if (page > 0 && curPage == page)
                {
                    curPage--;
                }
            }
        });
    }

    /**
     * Menu labels, matched by index to price_codes; price_code holds the chosen index and starts
     * at 0.
     */
    private String[] price = { "价格不限", "￥150以下", "￥150-￥300", "￥300-￥500", "￥500以上" };
    /**
     * Each entry is the {low, high} pair that queryCar sends as startPrice and endPrice.
     */
    private String[][] price_codes = { { "0", "10000" }, { "0", "150" }, { "150", "300" }, { "300", "500" }, { "500", "10000" } };
    private int price_code = 0;
    /**
     * Both lists start empty and are replaced by loaddata's callbacks; each bean's isCheck flag
     * records whether it is ticked in its menu.
     */
    private List<CarStyleBean> type = new ArrayList<CarStyleBean>();
    /**
     * Comma-joined codes sent as carType and carBrand, empty when nothing is chosen.
     */
    private String type_code = "";
    private List<CarStyleBean> brand = new ArrayList<CarStyleBean>();
    private String brand_code = "";

    /**
     * Rebuilds the price rows every time it opens; removeAllViews first keeps rows from the
     * previous menu from piling up. Choosing a row applies it at once, unlike type and brand rows.
     */
    private void showPriceMenu()
    {
        menuitem_listview.removeAllViews();
        menuitem_bg.setVisibility(View.VISIBLE);

        for (int i = 0; i < price.length; i++)
        {
            View convertview = LayoutInflater.from(activity).inflate(R.layout.item_selectcar_menu, null);
            TextView text = (TextView) convertview.findViewById(R.id.menuitem_text);
            text.setText(price[i]);
            // Only the currently chosen band is drawn in the accent color.
            if (i == price_code)
            {
                text.setTextColor(Color.parseColor("#eeb71f"));
            }

            final int position = i;
            convertview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hideMenu();
                    // queryCar reads price_code, so it has to be set before the call.
                    price_code = position;
                    queryCar(0);
                }
            });
            menuitem_listview.addView(convertview);
        }
    }

    /**
     * Builds an unlimited row followed by one toggle row per type. The unlimited row starts
     * highlighted and is dimmed as soon as the loop meets a checked type, so it stays highlighted
     * only when nothing is checked.
     */
    private void showTypeMenu()
    {
        menuitem_listview.removeAllViews();
        menuitem_bg.setVisibility(View.VISIBLE);

        View view = LayoutInflater.from(activity).inflate(R.layout.item_selectcar_menu, null);
        final TextView unlimited = (TextView) view.findViewById(R.id.menuitem_text);
        unlimited.setText("车型不限");
        unlimited.setTextColor(Color.parseColor("#eeb71f"));
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideMenu();
                // Clears every flag and the code string together and queries at once, so the
                // request and the menu agree.
                type_code = "";
                for (int i = 0; i < type.size(); i++)
                {
                    type.get(i).isCheck = false;
                }
                queryCar(0);
            }
        });
        menuitem_listview.addView(view);

        for (int i = 0; i < type.size(); i++)
        {
            View convertview = LayoutInflater.from(activity).inflate(R.layout.item_selectcar_menu, null);
            final TextView text = (TextView) convertview.findViewById(R.id.menuitem_text);
            final ImageView isChecked = (ImageView) convertview.findViewById(R.id.menuitem_isChecked);
            text.setText(type.get(i).getName());

            // Every type row shows its check image; only checked rows switch it to the selected
            // drawable here.
            isChecked.setVisibility(View.VISIBLE);
            if (type.get(i).isCheck)
            {
                unlimited.setTextColor(Color.parseColor("#333333"));
                text.setTextColor(Color.parseColor("#eeb71f"));
                isChecked.setImageResource(R.drawable.selected);
            }

            // A final copy of i, so each listener keeps its own row index.
            final int position = i;
            convertview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggling changes only the flag and the row's look; the request waits until
                    // the overlay is tapped. Unlimited is dimmed on any toggle, even one that
                    // unchecks the last type.
                    unlimited.setTextColor(Color.parseColor("#333333"));

                    if (type.get(position).isCheck)
                    {
                        type.get(position).isCheck = false;
                        text.setTextColor(Color.parseColor("#333333"));
                        isChecked.setImageResource(R.drawable.circle);
                    }
                    else
                    {
                        type.get(position).isCheck = true;
                        text.setTextColor(Color.parseColor("#eeb71f"));
                        isChecked.setImageResource(R.drawable.selected);
                    }
                }
            });
            menuitem_listview.addView(convertview);
        }
    }

    /**
     * Same layout and rules as showTypeMenu, applied to brand and brand_code.
     */
    private void showBrandMenu()
    {
        menuitem_listview.removeAllViews();
        menuitem_bg.setVisibility(View.VISIBLE);

        View view = LayoutInflater.from(activity).inflate(R.layout.item_selectcar_menu, null);
        final TextView unlimited = (TextView) view.findViewById(R.id.menuitem_text);
        unlimited.setText("品牌不限");
        unlimited.setTextColor(Color.parseColor("#eeb71f"));
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideMenu();
                for (int i = 0; i < brand.size(); i++)
                {
                    brand.get(i).isCheck = false;
                }
                brand_code = "";
                queryCar(0);
            }
        });
        menuitem_listview.addView(view);

        for (int i = 0; i < brand.size(); i++)
        {
            View convertview = LayoutInflater.from(activity).inflate(R.layout.item_selectcar_menu, null);
            final TextView text = (TextView) convertview.findViewById(R.id.menuitem_text);
            final ImageView isChecked = (ImageView) convertview.findViewById(R.id.menuitem_isChecked);
            text.setText(brand.get(i).getName());

            isChecked.setVisibility(View.VISIBLE);
            if (brand.get(i).isCheck)
            {
                unlimited.setTextColor(Color.parseColor("#333333"));
                text.setTextColor(Color.parseColor("#eeb71f"));
                isChecked.setImageResource(R.drawable.selected);
            }

            final int position = i;
            convertview.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    unlimited.setTextColor(Color.parseColor("#333333"));

                    if (brand.get(position).isCheck)
                    {
                        brand.get(position).isCheck = false;
                        text.setTextColor(Color.parseColor("#333333"));
                        isChecked.setImageResource(R.drawable.circle);
                    }
                    else
                    {
                        brand.get(position).isCheck = true;
                        text.setTextColor(Color.parseColor("#eeb71f"));
                        isChecked.setImageResource(R.drawable.selected);
                    }
                }
            });
            menuitem_listview.addView(convertview);
        }
    }

    /**
     * Closes the overlay and returns all three tabs to the normal color; callers change filter
     * state after calling it.
     */
    private void hideMenu()
    {
        menuitem_bg.setVisibility(View.GONE);
        menu_price.setTextColor(Color.parseColor("#333333"));
        menu_type.setTextColor(Color.parseColor("#333333"));
        menu_brand.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Starts as an empty list so the field is never null; queryCar swaps in each page-0 list and
     * appends later pages to it.
     */
    private List<CarBean> lists = new ArrayList<CarBean>();

}
