package com.nortanor.carrental.application;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.activity.MineFragment;
import com.nortanor.carrental.activity.MyOrderFragment;
import com.nortanor.carrental.activity.SelfDrivingFragment;
import com.nortanor.carrental.bean.UserInfo;
import com.nortanor.carrental.utils.BaiduCityCode;

import java.util.List;
import java.util.Locale;

/**
 * Home screen: the tabs 自驾, 订单 and 我的 over a pager of their fragments. It gives back the user
 * saved by the last login, and locates the device once for the nearby stores and the home city.
 */
public class CarRentalActivity extends FragmentActivity {

	/**
	 * The city the app starts in until the device is located in another city it serves.
	 */
	public static String city = "太原市";
	/**
	 * The device's last known position; null until one is known.
	 */
	public static Location location;

	private RadioGroup tab_rg;
	private ViewPager viewpager;
	private SelfDrivingFragment selfDrivingFragment = new SelfDrivingFragment();
	private Fragment[] fragments = { selfDrivingFragment, new MyOrderFragment(), new MineFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrental);
		tab_rg = (RadioGroup) findViewById(R.id.tab_rg);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		loadUser();
		initTabs();
		locate();
	}

	/**
	 * support-v4 r7 fails to save pager fragments that are not the visible page (a null Bundle in
	 * saveFragmentBasicState), so the tabs keep no saved state and are built anew on return.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void loadUser() {
		if (Constant.userinfo == null) {
			String json = getSharedPreferences("logindata", Context.MODE_PRIVATE).getString("logindatajson", "");
			if (!TextUtils.isEmpty(json)) {
				Constant.userinfo = JSON.parseObject(json, UserInfo.class);
			}
		}
	}

	private void initTabs() {
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		viewpager.setOffscreenPageLimit(fragments.length - 1);
		tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				viewpager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) tab_rg.getChildAt(position)).setChecked(true);
			}
		});
	}

	/**
	 * Takes the newest last known position of the enabled providers, then looks up its city off
	 * the main thread; a city the app serves becomes the home city.
	 */
	private void locate() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			Log.d("location", "no location permission");
		}
		if (location == null || !Geocoder.isPresent()) {
			return;
		}
		final Location here = location;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> addresses = new Geocoder(CarRentalActivity.this, Locale.CHINA)
							.getFromLocation(here.getLatitude(), here.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						final String located = addresses.get(0).getLocality();
						if (BaiduCityCode.getCityCode(located) != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									city = located;
									if (selfDrivingFragment.getView() != null) {
										selfDrivingFragment.locCityCallBack(located);
									}
								}
							});
						}
					}
				} catch (Exception e) {
					Log.d("location", "city lookup failed: " + e);
				}
			}
		}).start();
	}
}
