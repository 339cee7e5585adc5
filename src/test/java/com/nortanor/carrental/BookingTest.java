/*
 * Drives the self-drive booking screens under Robolectric against AppTestCase's stub server,
 * checking what each screen shows and what ends up in the shared SelfDrivingFragment.orderInfo.
 * Tests build the home screen and use the private step helpers, which click a field, catch the
 * started screen with next, tap a row and hand the result back with returnResult. That order
 * matters: returnResult asserts the child is finishing, so the tap must come first. openCarList
 * and openServices chain these steps to reach the later screens. Some tests stop and restart the
 * stub server on the same port, so that loads fail and then succeed.
 */
package com.nortanor.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortanor.carrental.activity.CertificationActivity;
import com.nortanor.carrental.activity.ConfirmOrderActivity;
import com.nortanor.carrental.activity.InvoiceActivity;
import com.nortanor.carrental.activity.InvoiceEditActivity;
import com.nortanor.carrental.activity.LoginActivity;
import com.nortanor.carrental.activity.PayOrderActivity;
import com.nortanor.carrental.activity.SearchAddrActivity;
import com.nortanor.carrental.activity.SearchStoreActivity;
import com.nortanor.carrental.activity.SelectCarActivity;
import com.nortanor.carrental.activity.SelectCityActivity;
import com.nortanor.carrental.activity.SelectServiceActivity;
import com.nortanor.carrental.activity.SelectStoreActivity;
import com.nortanor.carrental.activity.SelfDrivingFragment;
import com.nortanor.carrental.adapter.StoreAdapter_deprecated;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.bean.AreaStoreSortChildItem;
import com.nortanor.carrental.bean.AreaStoreSortItem;
import com.nortanor.carrental.bean.CarBean;
import com.nortanor.carrental.bean.order.OrderItem;
import com.nortanor.carrental.utils.BaiduCityCode;

import carrental.stubserver.StubServer;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The booking path from the 自驾 tab: cities, stores, door-to-door addresses, times, the car
 * list, the services and the confirmed order.
 */
public class BookingTest extends AppTestCase {

	@Test
	public void homeFormTakesCitiesStoresAndTimes() throws Exception {
		// Sets the fix before the home screen is built, so a last-known GPS location is already in
		// place when it starts.
		locateAt(37.8706, 112.5489);
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		// Waits until ll_image_counts holds three children before touching the form.
		waitFor(() -> ((LinearLayout) home.findViewById(R.id.ll_image_counts)).getChildCount() == 3);

		click(home, R.id.self_driving_borrowcar_cityview);
		SelectCityActivity cities = next(SelectCityActivity.class);
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.exlistview);
		View indexBar = cities.findViewById(R.id.indexbar);
		// Touch height 5.5/28 of the bar lands in the middle of the sixth of 28 equal slots; for a
		// 560 px bar that is y = 110.
		float y = indexBar.getHeight() * 5.5f / 28;
		indexBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// getSelectedPosition returns a packed position; getPackedPositionGroup takes its group
		// index, which must be 4.
		assertEquals(4, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
		tapCity(cities, "大同");
		returnResult(home, cities);
		assertEquals("大同市", text(home, R.id.self_driving_borrowcar_city));
		pickCity(home, R.id.self_driving_borrowcar_cityview, "太原");
		// A second city screen is built directly rather than through next, only to read back the
		// stored history in child 0 of group 1, which must now name both cities picked so far.
		SelectCityActivity again = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		String history = (String) ((ExpandableListView) again.findViewById(R.id.exlistview))
				.getExpandableListAdapter().getChild(1, 0);
		assertTrue(history, history.contains("大同") && history.contains("太原"));

		click(home, R.id.self_driving_borrowcar_storeview);
		SelectStoreActivity stores = next(SelectStoreActivity.class);
		// Group 0 is the nearby group built from the GPS fix set by locateAt; it must hold exactly
		// two stores.
		AreaStoreSortItem nearby = storeGroups(stores)[0];
		assertEquals("附近门店", nearby.getArea());
		assertEquals(2, nearby.getAreastore().size());
		// selectstore_listview keeps one child per store group, so its child count equals the
		// adapter's group count.
		assertEquals(storeGroups(stores).length, ((LinearLayout) stores.findViewById(R.id.selectstore_listview)).getChildCount());
		tapStore(stores, "府西街店");
		returnResult(home, stores);
		assertEquals("府西街店", text(home, R.id.self_driving_borrowcar_store));

		click(home, R.id.self_driving_returncar_storeview);
		stores = next(SelectStoreActivity.class);
		// Called only to wait until the store list has loaded before opening the search.
		storeGroups(stores);
		click(stores, R.id.selectstore_search);
		SearchStoreActivity search = next(SearchStoreActivity.class);
		type(search, R.id.title_search, "南站");
		ListView found = (ListView) search.findViewById(R.id.search_listview);
		// The search answers asynchronously; exactly one store must match 南站.
		waitFor(() -> found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).performClick();
		// Results travel back one level at a time: search to the store list, then the store list
		// to home.
		returnResult(stores, search);
		returnResult(home, stores);
		assertEquals("太原南站店", text(home, R.id.self_driving_returncar_store));

		pickTime(home, R.id.self_driving_borrowcar_time, 1, 3);
		pickTime(home, R.id.self_driving_returncar_time, 2, 13);
		// Pick-up on day index 1 at slot 3, return on day index 2 at slot 13 gives 3 rental days.
		assertEquals("3", text(home, R.id.self_driving_rentaltime));
		click(home, R.id.self_driving_selectcar);
		next(SelectCarActivity.class);
		OrderItem order = SelfDrivingFragment.orderInfo;
		// The order carries the picked stores' ids as strings, not their names.
		assertEquals("2", order.borrowcar_store);
		assertEquals("4", order.returncar_store);
		assertEquals(3, order.rental_time);
		// Slot 3 of the time picker is 10:00.
		assertTrue(order.borrowcar_time, order.borrowcar_time.endsWith(" 10:00"));

		// a city located later (the home screen's Geocoder answer) is the one the stores come from
		SelfDrivingFragment form = (SelfDrivingFragment) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		form.locCityCallBack("大同市");
		click(home, R.id.self_driving_returncar_storeview);
		// The store list opened after the callback must be asked for 大同市's city code rather than
		// the GPS city's.
		assertEquals(BaiduCityCode.getCityCode("大同市"), next(SelectStoreActivity.class).getIntent().getStringExtra("cityCode"));
	}

	@Test
	public void olderStorePickerShowsItsStores() {
		// With a null convertView, getChildView inflates a new row, so the adapter is tested
		// without any list view.
		View row = new StoreAdapter_deprecated(app(), new String[] { "迎泽区" }, new String[][] { { "迎泽大街店" } })
				.getChildView(0, 0, true, null, null);
		assertEquals("迎泽大街店", ((TextView) row.findViewById(R.id.store_name)).getText().toString());
	}

	@Test
	public void doorToDoorAddressesBringTheirNearestStores() throws Exception {
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		// Ticking the door-to-door box must reveal the address row.
		click(home, R.id.self_driving_borrowcar_isvisit);
		assertEquals(View.VISIBLE, home.findViewById(R.id.self_driving_borrowcar_addrview).getVisibility());
		pickAddress(home, R.id.self_driving_borrowcar_addrview, "太原站");
		pickCity(home, R.id.self_driving_returncar_cityview, "大同");
		click(home, R.id.self_driving_returncar_isvisit);
		pickAddress(home, R.id.self_driving_returncar_addrview, "大同站");
		assertEquals("大同站", text(home, R.id.self_driving_returncar_addr));
		pickTime(home, R.id.self_driving_borrowcar_time, 1, 3);
		pickTime(home, R.id.self_driving_returncar_time, 1, 3);
		click(home, R.id.self_driving_selectcar);
		next(SelectCarActivity.class);

		OrderItem order = SelfDrivingFragment.orderInfo;
		// Each door-to-door address is matched to a store: "1" for 太原站 and "7" for 大同站.
		assertEquals("1", order.borrowcar_store);
		assertEquals("7", order.returncar_store);
		// The saved address ends with the picked keyword after a full-width comma.
		assertTrue(order.borrowcar_addr, order.borrowcar_addr.endsWith("，太原站"));
		// The return city comes from the city picked on the return side.
		assertEquals("355", order.returncar_city);
	}

	@Test
	public void selectCarChecksInfoTimesAndCountsRentalDays() throws Exception {
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		click(home, R.id.self_driving_selectcar);
		// With nothing picked, the check stops at the missing stores.
		waitForToast("基本信息不完全");
		pickStore(home, R.id.self_driving_borrowcar_storeview, "迎泽大街店");
		pickStore(home, R.id.self_driving_returncar_storeview, "迎泽大街店");
		click(home, R.id.self_driving_selectcar);
		// Stores alone are not enough; both times are still missing.
		waitForToast("基本信息不完全");
		click(home, R.id.self_driving_returncar_time);
		// The return-time field refuses to open its picker until a pick-up time exists.
		waitForToast("请先选择取车时间");

		pickTime(home, R.id.self_driving_borrowcar_time, 1, 3);
		// On the return picker, day index 0 is the pick-up day, so slot 1 is before the 10:00
		// pick-up.
		pickTime(home, R.id.self_driving_returncar_time, 0, 1);
		click(home, R.id.self_driving_selectcar);
		waitForToast("还车时间不得小于取车时间");
		// A return equal to the pick-up time (same day, slot 3) is rejected as well, so it must be
		// strictly later.
		pickTime(home, R.id.self_driving_returncar_time, 0, 3);
		click(home, R.id.self_driving_selectcar);
		waitForToast("还车时间不得小于取车时间");

		// The same day, later slot, counts as 1 day; two days later at slot 9 as 2; two days later
		// at slot 11 as 3.
		pickTime(home, R.id.self_driving_returncar_time, 0, 7);
		assertEquals("1", text(home, R.id.self_driving_rentaltime));
		pickTime(home, R.id.self_driving_returncar_time, 2, 9);
		assertEquals("2", text(home, R.id.self_driving_rentaltime));
		pickTime(home, R.id.self_driving_returncar_time, 2, 11);
		assertEquals("3", text(home, R.id.self_driving_rentaltime));

		// The default zone is saved and restored in finally, so later tests keep the real zone.
		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone where it is 20:00 now, so today's 08:30 has passed
			int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
			// utcHour is the current UTC hour; the offset makes utcHour + offset ≡ 20 (mod 24) and
			// stays within -12..+11. For utcHour 3: (20 − 3 + 36) % 24 − 12 = 5 − 12 = −7, and 3 −
			// 7 = −4 ≡ 20. The +36 keeps the dividend positive even for utcHour 23.
			int offset = (20 - utcHour + 36) % 24 - 12;
			// "%+03d" gives a signed two-digit hour, e.g. "GMT-07:00" or "GMT+06:00".
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
			// Day 0 slot 0 is today at 08:30, which lies in the past in that zone.
			pickTime(home, R.id.self_driving_borrowcar_time, 0, 0);
			click(home, R.id.self_driving_selectcar);
			waitForToast("取车时间不得小于当前时间");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void carListFiltersPagesAndTakesTheTappedCar() throws Exception {
		SelectCarActivity cars = openCarList();
		PullToRefreshListView pull = (PullToRefreshListView) cars.findViewById(R.id.pull_to_refresh_listview);
		ListView list = listIn(pull);
		// The first page holds 20 cars.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		// Scrolling to the last row and letting the looper run 100 ms puts the list at its end, so
		// the pull-up below counts as a request for the next page.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(pull, -200);
		// The second page adds 6 cars to the 20.
		waitFor(() -> list.getAdapter().getCount() == 26);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// From the top, a pull-down refreshes and the list drops back to the first page of 20.
		drag(pull, 200);
		waitFor(() -> list.getAdapter().getCount() == 20);

		click(cars, R.id.select_car_menu_type);
		tapMenuItem(cars, "SUV");
		click(cars, R.id.select_car_menuitem_view);
		// Filters combine: SUV leaves 5, SUV plus 丰田 leaves 2, clearing the type leaves 6 丰田 cars,
		// and adding the under-150 price leaves 1.
		waitFor(() -> list.getAdapter().getCount() == 5);
		click(cars, R.id.select_car_menu_brand);
		tapMenuItem(cars, "丰田");
		click(cars, R.id.select_car_menuitem_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		click(cars, R.id.select_car_menu_type);
		tapMenuItem(cars, "车型不限");
		waitFor(() -> list.getAdapter().getCount() == 6);
		click(cars, R.id.select_car_menu_price);
		tapMenuItem(cars, "￥150以下");
		waitFor(() -> list.getAdapter().getCount() == 1);
		CarBean car = (CarBean) list.getAdapter().getItem(0);
		assertEquals("丰田威驰", car.getCarTypeName());

		// Tapping the car row records its id and daily price in the shared order before the
		// services screen opens.
		list.getAdapter().getView(0, null, list).performClick();
		next(SelectServiceActivity.class);
		assertEquals(7, SelfDrivingFragment.orderInfo.vehicle_id);
		assertEquals(128f, SelfDrivingFragment.orderInfo.vehicle_price, 0.001);
	}

	@Test
	public void carListPagesAgainAfterFailedLoads() throws Exception {
		// The port is kept so that restarted servers answer at the address the app was given.
		int port = server.getPort();
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		pickStore(home, R.id.self_driving_borrowcar_storeview, "迎泽大街店");
		pickStore(home, R.id.self_driving_returncar_storeview, "迎泽大街店");
		pickTime(home, R.id.self_driving_borrowcar_time, 1, 3);
		pickTime(home, R.id.self_driving_returncar_time, 3, 3);
		// The server is down before the car list opens, so its first load fails.
		server.stop();
		click(home, R.id.self_driving_selectcar);
		SelectCarActivity cars = next(SelectCarActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) cars.findViewById(R.id.pull_to_refresh_listview);
		ListView list = listIn(pull);
		// Lets the failed request come back before the server returns.
		settle();
		// Reassigning the field means stopServer in AppTestCase stops this new server, not the
		// stopped one.
		server = new StubServer(port);
		server.start();
		drag(pull, -200);
		// After the failed first load, a pull-up shows 6 rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

		drag(pull, 200);
		waitFor(() -> list.getAdapter().getCount() == 20);
		// Stopping the server again makes the next-page load below fail.
		server.stop();
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(pull, -200);
		settle();
		server = new StubServer(port);
		server.start();
		// The retried pull-up must still bring the second page (20 + 6), so a failed page is not
		// skipped.
		drag(pull, -200);
		waitFor(() -> list.getAdapter().getCount() == 26);
	}

	@Test
	public void servicesGoThroughLoginAndCertificationToConfirmedOrder() throws Exception {
		// A saved invoice title gives the title list a row to tap later on.
		InvoiceEditActivity invoice = Robolectric.buildActivity(InvoiceEditActivity.class).setup().get();
		type(invoice, R.id.invoice_title, "太原某某科技有限公司");
		click(invoice, R.id.title_right);

		SelectServiceActivity services = openServices("大众朗逸");
		assertEquals("￥120.00", text(services, R.id.selectservice_required_insurance_sum));
		assertEquals(View.VISIBLE, services.findViewById(R.id.selectservice_optional_nocompensateView).getVisibility());
		assertEquals("￥60.00", text(services, R.id.selectservice_optional_nocompensate_sum));
		// Ticking no-compensation and invoice without a title yet makes the next click stop at the
		// invoice check.
		click(services, R.id.selectservice_optional_nocompensate_isSelect);
		click(services, R.id.selectservice_invoice_isSelect);
		click(services, R.id.selectservice_next);
		waitForToast("请填写发票抬头");
		click(services, R.id.selectservice_invoicetitleView);
		InvoiceActivity titles = next(InvoiceActivity.class);
		((ViewGroup) titles.findViewById(R.id.integral_listview)).getChildAt(0).performClick();
		returnResult(services, titles);
		assertEquals("太原某某科技有限公司", text(services, R.id.selectservice_invoicetitle_title));

		click(services, R.id.selectservice_next);
		// With no user logged in, next leads to login and then certification; each hands its
		// result back to the services screen.
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_dologin);
		// returnResult asserts the child is finishing, so the test waits for the login answer
		// first.
		waitFor(() -> login.isFinishing());
		returnResult(services, login);
		CertificationActivity cert = next(CertificationActivity.class);
		type(cert, R.id.complete_info_realname, "张三");
		type(cert, R.id.complete_info_identity, "11010519491231002X");
		click(cert, R.id.title_right);
		waitFor(() -> cert.isFinishing());
		returnResult(services, cert);

		ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
		// Rental 158 × 3 = 474; with insurance 120 and no-compensation 60 the total is 474 + 120 +
		// 60 = 654.
		assertEquals("￥474.00", text(confirm, R.id.confirm_order_carrental_sum));
		assertEquals("￥158.00*3", text(confirm, R.id.confirm_order_carrental_detail));
		assertEquals("￥120.00", text(confirm, R.id.confirm_order_insurance_sum));
		assertEquals("￥60.00", text(confirm, R.id.confirm_order_nocompensate_sum));
		assertEquals("￥654.00", text(confirm, R.id.confirm_order_amount_sum));
		click(confirm, R.id.confirm_order);
		// The order is placed only after the confirmation dialog's OK button.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_order_ok).performClick();
		next(PayOrderActivity.class);

		String orderNo = SelfDrivingFragment.orderInfo.order_no;
		JSONObject saved = null;
		// Finds the stored order by the number the app received; the checks below fail if none
		// matches.
		for (Object o : server.data().getJSONArray("orders")) {
			if (orderNo.equals(((JSONObject) o).getString("orderNo"))) {
				saved = (JSONObject) o;
			}
		}
		// A new order is stored with status -1, the full amount and the invoice title.
		assertEquals(-1, saved.getIntValue("status"));
		assertEquals(654.0, saved.getDoubleValue("orderje"), 0.001);
		assertEquals("太原某某科技有限公司", saved.getString("billhead"));
	}

	@Test
	public void declinedNoCompensationAndTimeoutHoursChangeTheTotal() throws Exception {
		// Return two days later at slot 9, which charges 2 days plus overtime and no
		// no-compensation option.
		SelectServiceActivity services = openServices("大众朗逸", 2, 9);
		click(services, R.id.selectservice_next);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_account, "13800000003");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_dologin);
		waitFor(() -> login.isFinishing());
		// back in front, the screen reloads its prices (onStart) before it gets the login's answer
		new Instrumentation().callActivityOnStart(services);
		returnResult(services, login);
		ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
		settle();
		// The overtime charge 47.40 is 30% of the 158 daily price.
		assertEquals("￥158.00*2+47.40", text(confirm, R.id.confirm_order_carrental_detail));
		assertEquals(View.GONE, confirm.findViewById(R.id.confirm_order_nocompensate_view).getVisibility());
		// 158 × 2 + 47.40 = 363.40, plus 80 insurance (40 a day, as 120 covered three days) gives
		// 443.40.
		assertEquals("￥443.40", text(confirm, R.id.confirm_order_amount_sum));
		assertEquals(443.40, SelfDrivingFragment.orderInfo.priceSum(), 0.001);
	}

	// ---- steps through the screens ----

	private static void locateAt(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The provider is enabled and given a last-known fix stamped now, so it counts as a
		// current location.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static void pickCity(Activity home, int viewId, String city) throws Exception {
		click(home, viewId);
		SelectCityActivity cities = next(SelectCityActivity.class);
		tapCity(cities, city);
		returnResult(home, cities);
	}

	/** Taps the city in the first group below the three grids that lists it. */
	private static void tapCity(SelectCityActivity cities, String city) {
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.exlistview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The first three groups are skipped; the first later group listing the city wins, and an
		// unknown name fails the test.
		for (int group = 3; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				if (city.equals(adapter.getChild(group, child))) {
					adapter.getChildView(group, child, false, null, list).performClick();
					return;
				}
			}
		}
		throw new AssertionError(city);
	}

	private static AreaStoreSortItem[] storeGroups(SelectStoreActivity stores) throws Exception {
		ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.selectstore_exlistview);
		// Stores load asynchronously, so the adapter may still be missing when the screen starts.
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		AreaStoreSortItem[] groups = new AreaStoreSortItem[adapter.getGroupCount()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = (AreaStoreSortItem) adapter.getGroup(i);
		}
		return groups;
	}

	private static void tapStore(SelectStoreActivity stores, String name) throws Exception {
		ExpandableListView list = (ExpandableListView) stores.findViewById(R.id.selectstore_exlistview);
		AreaStoreSortItem[] groups = storeGroups(stores);
		// Groups are searched from the last one back, so a store that also appears in the nearby
		// group 0 is tapped in its own area group.
		for (int group = groups.length - 1; group >= 0; group--) {
			for (int child = 0; child < groups[group].getAreastore().size(); child++) {
				AreaStoreSortChildItem store = groups[group].getAreastore().get(child);
				if (name.equals(store.getName())) {
					list.getExpandableListAdapter().getChildView(group, child, false, null, list).performClick();
					return;
				}
			}
		}
		throw new AssertionError(name);
	}

	private static void pickStore(Activity home, int viewId, String name) throws Exception {
		click(home, viewId);
		SelectStoreActivity stores = next(SelectStoreActivity.class);
		tapStore(stores, name);
		returnResult(home, stores);
	}

	private static void pickAddress(Activity home, int viewId, String keyword) throws Exception {
		click(home, viewId);
		SearchAddrActivity search = next(SearchAddrActivity.class);
		type(search, R.id.title_search, keyword);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		// Address suggestions arrive asynchronously; the first one is taken.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick();
		// The search screen finishes only after it has handled the tapped address, and
		// returnResult needs it finishing.
		waitFor(() -> search.isFinishing());
		returnResult(home, search);
	}

	private static void pickTime(Activity home, int viewId, int day, int time) {
		click(home, viewId);
		// The picker is a plain dialog, so the latest dialog is the one just opened and needs no
		// waiting.
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.new_act_date_picker)).setValue(day);
		((NumberPicker) picker.findViewById(R.id.new_act_time_picker)).setValue(time);
		picker.findViewById(R.id.picker_ok).performClick();
	}

	/** Store 迎泽大街店 both ways, from tomorrow 10:00 for three days. */
	private static SelectCarActivity openCarList() throws Exception {
		// Return day index 3 at slot 3 is three days after a 10:00 pick-up.
		return openCarList(3, 3);
	}

	/** Store 迎泽大街店 both ways, from tomorrow 10:00 to the given day after it and time slot. */
	private static SelectCarActivity openCarList(int returnDay, int returnTime) throws Exception {
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		pickStore(home, R.id.self_driving_borrowcar_storeview, "迎泽大街店");
		pickStore(home, R.id.self_driving_returncar_storeview, "迎泽大街店");
		pickTime(home, R.id.self_driving_borrowcar_time, 1, 3);
		pickTime(home, R.id.self_driving_returncar_time, returnDay, returnTime);
		click(home, R.id.self_driving_selectcar);
		return next(SelectCarActivity.class);
	}

	private static SelectServiceActivity openServices(String carName) throws Exception {
		return openServices(carName, 3, 3);
	}

	private static SelectServiceActivity openServices(String carName, int returnDay, int returnTime) throws Exception {
		SelectCarActivity cars = openCarList(returnDay, returnTime);
		// The car list is the ListView inside the pull-to-refresh wrapper.
		ListView list = listIn((ViewGroup) cars.findViewById(R.id.pull_to_refresh_listview));
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (carName.equals(((CarBean) list.getAdapter().getItem(i)).getCarTypeName())) {
				list.getAdapter().getView(i, null, list).performClick();
				SelectServiceActivity services = next(SelectServiceActivity.class);
				// The insurance sum is filled in only after the services screen's prices load.
				waitFor(() -> text(services, R.id.selectservice_required_insurance_sum).length() > 0);
				return services;
			}
		}
		throw new AssertionError(carName);
	}

	private static ListView listIn(ViewGroup pull) {
		for (int i = 0; i < pull.getChildCount(); i++) {
			// Returns the first ListView child; the wrapper also holds other views.
			if (pull.getChildAt(i) instanceof ListView) {
				return (ListView) pull.getChildAt(i);
			}
		}
		throw new AssertionError("no list");
	}

	private static void tapMenuItem(Activity cars, String label) {
		ViewGroup menu = (ViewGroup) cars.findViewById(R.id.select_car_menuitem_listview);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView text = (TextView) menu.getChildAt(i).findViewById(R.id.menuitem_text);
			// contentEquals compares against the CharSequence directly, whatever TextView returns.
			if (label.contentEquals(text.getText())) {
				menu.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(label);
	}

	/** A vertical pull on the list: positive pulls down (refresh), negative pulls up (next page). */
	private static void drag(View view, float distance) {
		long now = SystemClock.uptimeMillis();
		// Pull-downs start near the top (y 10), pull-ups lower (y 300); for -200 the finger goes
		// 300 → 200 → 100 in two moves and lifts at 100.
		float y = distance > 0 ? 10 : 300;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, y + distance / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, y + distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 50, y + distance, 0));
	}
}
