/*
 * Drives the order screens end to end against the test server and checks both what the screens
 * show and the order JSON the server stores. Most tests reach a screen the same way: detailsOf
 * logs in if needed, opens a tab of 订单 and clicks the row with the wanted order number, and
 * payScreenOf then presses the title-bar button on an unpaid order. The WeChat Pay and Alipay
 * answers come from static fields that the payment step reads, so a test sets them before paying
 * and unpaidAgain restores them after every test. Dialogs are recognised by comparing their text
 * with a freshly inflated layout.
 */
package com.nortanor.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.nortanor.carrental.activity.FinishedOrderActivity;
import com.nortanor.carrental.activity.LoginActivity;
import com.nortanor.carrental.activity.OrderInfoActivity;
import com.nortanor.carrental.activity.PayOrderActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.OrderInfo;
import com.nortanor.carrental.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paying an order with WeChat Pay or Alipay, the 订单 tab, order details and cancelling with a
 * refund.
 */
public class OrderTest extends AppTestCase {

	/**
	 * UNPAID is opened from the 未支付 tab and the two paid orders from the 租赁中 tab, so the server
	 * data must list them there.
	 */
	private static final String UNPAID = "CR20160827201106001";
	private static final String PAID_BY_WECHAT = "CR20160825165012001";
	private static final String PAID_BY_ALIPAY = "CR20160826083540001";

	/**
	 * Runs after every test, so a test that switched a payment answer to paid cannot leak it into
	 * the next test; these are the answers under which the pay-failed test expects the failure
	 * dialog.
	 */
	@After
	public void unpaidAgain() {
		WXAPIFactory.payErrCode = -2;
		PayTask.resultStatus = "6001";
	}

	@Test
	public void unpaidOrderIsPaidWithWechatPay() throws Exception {
		PayOrderActivity pay = payScreenOf(UNPAID);
		assertEquals("￥2234.00", text(pay, R.id.pay_order_amount));
		click(pay, R.id.wechat);
		// Set after choosing WeChat and before pressing pay, so the payment started by pay_order
		// reads the paid answer.
		WXAPIFactory.payErrCode = 0;
		click(pay, R.id.pay_order);
		next(WXPayEntryActivity.class);
		FinishedOrderActivity finished = next(FinishedOrderActivity.class);
		assertEquals("恭喜您，预定成功！", text(finished, R.id.finished_order_status));
		assertEquals(UNPAID, text(finished, R.id.order_orderid));
		// Reads the server's stored order rather than the screen: a WeChat payment must leave
		// status 1 and zfType 1.
		assertEquals(1, order(UNPAID).getIntValue("status"));
		assertEquals(1, order(UNPAID).getIntValue("zfType"));

		// Back on the finished screen has to land on the home screen, not on the pay screen behind
		// it.
		finished.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(CarRentalActivity.class);
	}

	@Test
	public void unpaidAnswersShowThePayFailedDialog() throws Exception {
		PayOrderActivity pay = payScreenOf(UNPAID);
		click(pay, R.id.wechat);
		click(pay, R.id.pay_order);
		WXPayEntryActivity wechat = next(WXPayEntryActivity.class);
		// The answer is handled asynchronously, so the test polls until the failure dialog is
		// showing.
		waitFor(() -> payFailedShown());
		// A failed payment leaves the stored status at -1.
		assertEquals(-1, order(UNPAID).getIntValue("status"));
		// Dismissing the failure dialog also finishes the WeChat result screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		assertTrue(wechat.isFinishing());

		// Forgets the earlier dialogs, so the next wait can only succeed on a dialog opened by the
		// Alipay attempt.
		ShadowDialog.reset();
		click(pay, R.id.alipay);
		click(pay, R.id.pay_order);
		waitFor(() -> payFailedShown());
		assertEquals(-1, order(UNPAID).getIntValue("status"));
	}

	@Test
	public void alipayAnswersPaidOrProcessingOpenTheFinishedScreen() throws Exception {
		PayOrderActivity pay = payScreenOf(UNPAID);
		// No payment button is clicked, so this pays with whichever method the pay screen has
		// selected first.
		PayTask.resultStatus = "8000";
		click(pay, R.id.pay_order);
		FinishedOrderActivity finished = next(FinishedOrderActivity.class);
		// The Alipay result code reaches the finished screen as the resultStatus intent extra.
		assertEquals("8000", finished.getIntent().getStringExtra("resultStatus"));
		assertEquals("￥2234.00", text(finished, R.id.finished_order_amount));
	}

	@Test
	public void orderTabShowsCountsRowsAndEmptyTabs() throws Exception {
		// No login has happened in this test yet, so the tab shows its logged-out view with a
		// login button.
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.order_nologin).getVisibility());
		click(home, R.id.order_gologin);
		next(LoginActivity.class);

		AccountTest.logIn("13800000001", "123456");
		home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.order_listview);
		// The list opens on the 租赁中 tab, whose label reports 4 orders, so the wait ends once all
		// four rows are loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("未支付（1）", text(home, R.id.order_unpay));
		assertEquals("租赁中（4）", text(home, R.id.order_rental));
		assertEquals("已完成（1）", text(home, R.id.order_finished));
		assertEquals("已取消（1）", text(home, R.id.order_canceled));
		// Each rental row shows 正在取消中 in grey (#666666) when its status is -3, and otherwise 租赁中
		// in orange (#eb7b20).
		for (int i = 0; i < 4; i++) {
			int status = ((OrderInfo) list.getAdapter().getItem(i)).getOrderSta();
			TextView state = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.order_state);
			assertEquals(status == -3 ? "正在取消中" : "租赁中", state.getText().toString());
			assertEquals(Color.parseColor(status == -3 ? "#666666" : "#eb7b20"), state.getCurrentTextColor());
		}
		// Switching tabs reloads the list; the 已取消 tab holds one order, with status -2.
		click(home, R.id.order_canceled);
		waitFor(() -> list.getAdapter().getCount() == 1
				&& ((OrderInfo) list.getAdapter().getItem(0)).getOrderSta() == -2);

		// A second account with no orders checks the empty view and its per-tab label.
		AccountTest.logIn("13800000003", "123456");
		CarRentalActivity other = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		ListView otherList = (ListView) other.findViewById(R.id.order_listview);
		waitFor(() -> otherList.getAdapter() != null && otherList.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, other.findViewById(R.id.order_empty).getVisibility());
		click(other, R.id.order_unpay);
		assertEquals("您没有未支付的订单", text(other, R.id.order_empty_label));
	}

	@Test
	public void paidOrderIsCancelledWithRefundOnlyOnce() throws Exception {
		OrderInfoActivity details = detailsOf(R.id.order_rental, PAID_BY_WECHAT);
		assertEquals("订单状态：租赁中", text(details, R.id.order_info_state));
		// A second details screen for the same order, opened before cancelling, still offers 取消订单;
		// cancelling from it after the first cancel must end in the failure dialog, so a refund
		// happens only once.
		OrderInfoActivity stale = detailsOf(R.id.order_rental, PAID_BY_WECHAT);
		assertEquals("取消订单", text(details, R.id.title_right));
		click(details, R.id.title_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_order_ok).performClick();
		waitFor(() -> dialogWith(R.layout.dialog_cancel_order_success));
		ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick();
		assertTrue(details.isFinishing());
		// The first cancel leaves the stored status at -2.
		assertEquals(-2, order(PAID_BY_WECHAT).getIntValue("status"));

		click(stale, R.id.title_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_order_ok).performClick();
		waitFor(() -> dialogWith(R.layout.dialog_cancel_order_failed));

		// The Alipay-paid order takes the same cancel path and must also succeed.
		OrderInfoActivity alipay = detailsOf(R.id.order_rental, PAID_BY_ALIPAY);
		click(alipay, R.id.title_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_order_ok).performClick();
		waitFor(() -> dialogWith(R.layout.dialog_cancel_order_success));
		assertEquals(-2, order(PAID_BY_ALIPAY).getIntValue("status"));
	}

	@Test
	public void onlyUnpaidOrdersArePaidAndOnlyNewlyPaidOnesCancelled() throws Exception {
		// Only the unpaid order offers 支付订单; the other two rental orders and the finished one hide
		// the title button, unlike PAID_BY_WECHAT.
		assertEquals("支付订单", text(detailsOf(R.id.order_unpay, UNPAID), R.id.title_right));
		assertEquals(View.INVISIBLE, detailsOf(R.id.order_rental, "CR20160820101533001").findViewById(R.id.title_right).getVisibility());
		assertEquals(View.INVISIBLE, detailsOf(R.id.order_rental, "CR20160828111820001").findViewById(R.id.title_right).getVisibility());
		assertEquals(View.INVISIBLE, detailsOf(R.id.order_finished, "CR20160712093015001").findViewById(R.id.title_right).getVisibility());
	}

	// ---- steps through the screens ----

	/** Logs in as the seed user and opens an order from the given tab of 订单. */
	private OrderInfoActivity detailsOf(int tab, String orderNo) throws Exception {
		// Logs in only when nobody is, so a test that logged in as another account keeps that
		// account.
		if (Constant.userinfo == null) {
			AccountTest.logIn("13800000001", "123456");
		}
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.order_listview);
		// Clicking a tab reloads the list for that tab.
		click(home, tab);
		// Polls for up to 10 seconds; the adapter is null before the first load, and an order
		// never found fails with its number.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			settle();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (orderNo.equals(((OrderInfo) list.getAdapter().getItem(i)).getOrderNo())) {
					// The row view built by the adapter carries the click handler that opens the
					// details screen.
					list.getAdapter().getView(i, null, list).performClick();
					return next(OrderInfoActivity.class);
				}
			}
		}
		throw new AssertionError(orderNo);
	}

	private PayOrderActivity payScreenOf(String orderNo) throws Exception {
		// On an unpaid order the title-bar button is 支付订单 and leads to the pay screen.
		click(detailsOf(R.id.order_unpay, orderNo), R.id.title_right);
		return next(PayOrderActivity.class);
	}

	private JSONObject order(String orderNo) {
		// Searches the server's live data, so it sees changes the app made through the server; an
		// unknown number fails the test.
		for (Object o : server.data().getJSONArray("orders")) {
			if (orderNo.equals(((JSONObject) o).getString("orderNo"))) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError(orderNo);
	}

	private static boolean payFailedShown() {
		return dialogWith(R.layout.dialog_payfailed);
	}

	/** Whether the latest dialog shows the given layout (its root carries no id, so by its text). */
	private static boolean dialogWith(int layout) {
		// There is no dialog before the first one opens or after ShadowDialog.reset.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		// A dialog matches only if it holds a know button.
		View shown = dialog.findViewById(R.id.know);
		// Inflated without a parent only so that its texts can be read.
		View expected = LayoutInflater.from(app()).inflate(layout, null);
		// Both sides are reduced to their concatenated texts, so a layout matches when its texts
		// appear in the same order.
		return shown != null && textOf(expected).equals(textOf(dialog.getWindow().getDecorView()));
	}

	/**
	 * Collects text depth first; buttons count because they are TextViews, other leaves add
	 * nothing, and a group holding texts "A" and "B" gives "AB".
	 */
	private static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				text.append(textOf(group.getChildAt(i)));
			}
		}
		return text.toString();
	}
}
