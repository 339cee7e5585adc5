/*
 * Checks the invoice-title list, points, message centre, rental notice, settings cache, About and
 * the splash screen's update offer, each screen built directly with Robolectric against
 * AppTestCase's stub server. Some tests log in first through AccountTest.logIn, and several read
 * or change the server's data through server.data(), for example the version object, before the
 * screen asks for it. The invoice list is kept as an ActivityController so it can be cycled
 * through pause, stop, restart and resume, which makes it show titles saved in the editor.
 */
package com.nortanor.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortanor.carrental.activity.AboutActivity;
import com.nortanor.carrental.activity.IntegralActivity;
import com.nortanor.carrental.activity.InvoiceActivity;
import com.nortanor.carrental.activity.InvoiceEditActivity;
import com.nortanor.carrental.activity.MessageCenterActivity;
import com.nortanor.carrental.activity.MessageInfoActivity;
import com.nortanor.carrental.activity.NoticeActivity;
import com.nortanor.carrental.activity.SettingActivity;
import com.nortanor.carrental.activity.SplashActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.bean.MsgGeneralItem;
import com.nortanor.carrental.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Invoice titles, points, messages, the notice, settings, About and the splash's update offer.
 */
public class InfoTest extends AppTestCase {

	@Test
	public void invoiceTitlesAreAddedEditedAndDeleted() throws Exception {
		// The controller is kept rather than the activity, so the screen can be restarted after
		// each edit.
		ActivityController<InvoiceActivity> invoices = Robolectric.buildActivity(InvoiceActivity.class).setup();
		// On a fresh list the right title button starts hidden.
		assertEquals(View.GONE, invoices.get().findViewById(R.id.title_right).getVisibility());
		addTitle(invoices, "甲公司");
		addTitle(invoices, "乙公司");
		assertEquals("甲公司 乙公司", titles(invoices.get()));

		rows(invoices.get()).getChildAt(0).performClick();
		InvoiceEditActivity edit = next(InvoiceEditActivity.class);
		assertEquals("甲公司", text(edit, R.id.invoice_title));
		type(edit, R.id.invoice_title, "甲有限公司");
		click(edit, R.id.title_right);
		// The edit only shows after the list screen is restarted.
		invoices.pause().stop().restart().resume();
		assertEquals("甲有限公司 乙公司", titles(invoices.get()));

		// The right button switches the list to delete mode and reads 删除.
		click(invoices.get(), R.id.title_right);
		assertEquals("删除", text(invoices.get(), R.id.title_right));
		rows(invoices.get()).getChildAt(0).performClick();
		// Row 1 is tapped twice, selecting and unselecting it, so only row 0 is deleted, leaving
		// 乙公司.
		rows(invoices.get()).getChildAt(1).performClick();
		rows(invoices.get()).getChildAt(1).performClick();
		click(invoices.get(), R.id.title_right);
		waitForToast("删除成功");
		assertEquals("乙公司", titles(invoices.get()));
	}

	@Test
	public void pointsShowTotalAndRecordsNewestFirst() throws Exception {
		// Points belong to an account, so a user is logged in first.
		AccountTest.logIn("13800000001", "123456");
		IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		waitFor(() -> "228".equals(text(points, R.id.integral_score)));
		ViewGroup rows = (ViewGroup) points.findViewById(R.id.integral_listview);
		assertEquals(4, rows.getChildCount());
		for (int i = 1; i < rows.getChildCount(); i++) {
			// The times are compared as text, so this relies on the shown format sorting like the
			// time it shows.
			assertTrue(time(rows.getChildAt(i - 1)).compareTo(time(rows.getChildAt(i))) >= 0);
		}
	}

	@Test
	public void messageCentreMergesBothKindsNewestFirstAndOpensDetails() throws Exception {
		AccountTest.logIn("13800000001", "123456");
		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.msg_listview);
		waitFor(() -> list.getAdapter() != null);
		int notices = server.data().getJSONArray("notices").size();
		// More rows than notices means the other kind of message is merged in as well.
		assertTrue(list.getAdapter().getCount() > notices);
		boolean orderNotice = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MsgGeneralItem item = (MsgGeneralItem) list.getAdapter().getItem(i);
			orderNotice |= item.getMsgType() == 0;
			if (i > 0) {
				MsgGeneralItem before = (MsgGeneralItem) list.getAdapter().getItem(i - 1);
				// Each row may not be older than the one after it; equal times are allowed.
				assertFalse(DateUtils.parseDate(before.getMsgTime()).before(DateUtils.parseDate(item.getMsgTime())));
			}
		}
		assertTrue(orderNotice);

		JSONObject notice = server.data().getJSONArray("notices").getJSONObject(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (notice.getString("title").equals(((MsgGeneralItem) list.getAdapter().getItem(i)).getMsgTitle())) {
				// Every row with the notice's title is tapped; next takes the first screen
				// started.
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
		MessageInfoActivity info = next(MessageInfoActivity.class);
		assertEquals(notice.getString("title"), text(info, R.id.msg_title));
		assertEquals(notice.getString("content"), text(info, R.id.msg_content));
		// The detail screen shows only the date part of fbsj.
		assertEquals(DateUtils.todate(DateUtils.todatetime(notice.getString("fbsj"))), text(info, R.id.msg_time));
	}

	@Test
	public void noticePageShowsTheRentalNotice() {
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals("租车须知", text(notice, R.id.title_text));
		click(notice, R.id.title_left);
		assertTrue(notice.isFinishing());
	}

	@Test
	public void settingsMeasureAndClearThePictureCache() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "CarRental");
		// 1536 + 1024 = 2560 bytes, counting the sub-folder, shows as "2KB", so the size is
		// rounded down to whole units.
		write(new File(folder, "a.png"), 1536);
		write(new File(folder, "old/b.png"), 1024);
		// A saved city history lets the test check that clearing also removes it.
		app().getSharedPreferences("hiscity", 0).edit().putStringSet("hiscity", new HashSet<String>()).commit();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2KB", text(settings, R.id.setting_cachesize));
		assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());

		click(settings, R.id.setting_clearcache);
		waitForToast("缓存已清空");
		assertEquals("0KB", text(settings, R.id.setting_cachesize));
		// The folder itself stays, emptied.
		assertTrue(folder.isDirectory());
		assertEquals(0, folder.list().length);
		assertFalse(app().getSharedPreferences("hiscity", 0).contains("hiscity"));

		write(new File(folder, "big.png"), 3 * 1024 * 1024 / 2);
		// 1.5 MB shows as "1MB"; a new screen is built because the first one still shows 0KB.
		assertEquals("1MB", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.setting_cachesize));
		click(settings, R.id.setting_aboutus);
		next(AboutActivity.class);
	}

	@Test
	public void aboutShowsTheVersionAndOffersANewerOne() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于我们", text(about, R.id.title_text));
		assertEquals("1.0", text(about, R.id.latestversion));
		click(about, R.id.checkversion);
		// With latest still equal to the installed 1.0, checking only shows a toast.
		waitForToast("已是最新版本");

		version().put("latest", "1.1");
		click(about, R.id.checkversion);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		Intent offered = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offered.getAction());
		// Accepting the offer opens a download link under the stub server.
		assertTrue(offered.getDataString(), offered.getDataString().startsWith(server() + "/download/"));
	}

	@Test
	public void forcedUpdateRejectsAForeignPackageAndCloses() throws Exception {
		// Mounted storage lets the splash start the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		version().put("latest", "1.1");
		version().put("minSupported", "1.1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With minSupported raised to 1.1 the update is forced, so no decline button is shown.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitForToast("下载失败");
		// After the failed download the splash closes, having shown a progress dialog, and starts
		// no screen and leaves no .apk behind.
		assertTrue(splash.isFinishing());
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith(".apk")).length);
	}

	@Test
	public void optionalUpdateWaitsOrFallsBackToHomeAfterAFailedDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		version().put("latest", "1.1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Declining the optional update goes straight on to home.
		tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
		next(CarRentalActivity.class);

		// Clears the old dialog so the wait below sees the new splash's dialog.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitForToast("下载失败");
		// An optional update whose download fails still goes on to home.
		next(CarRentalActivity.class);
	}

	// ---- steps and data ----

	private JSONObject version() {
		return server.data().getJSONObject("version");
	}

	private String server() {
		// Same address AppTestCase gives the app for this server.
		return "https://127.0.0.1:" + server.getPort();
	}

	private static void addTitle(ActivityController<InvoiceActivity> invoices, String title) throws Exception {
		click(invoices.get(), R.id.integral_create);
		InvoiceEditActivity edit = next(InvoiceEditActivity.class);
		type(edit, R.id.invoice_title, title);
		click(edit, R.id.title_right);
		waitForToast("保存成功");
		assertTrue(edit.isFinishing());
		// Restarting the list screen makes it show the new title.
		invoices.pause().stop().restart().resume();
	}

	private static ViewGroup rows(InvoiceActivity invoices) {
		return (ViewGroup) invoices.findViewById(R.id.integral_listview);
	}

	private static String titles(InvoiceActivity invoices) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < rows(invoices).getChildCount(); i++) {
			titles.append(i > 0 ? " " : "")
					.append(((TextView) rows(invoices).getChildAt(i).findViewById(R.id.invoice_title)).getText());
		}
		return titles.toString();
	}

	private static String time(View row) {
		return ((TextView) row.findViewById(R.id.integral_time)).getText().toString();
	}

	private static void write(File file, int bytes) throws Exception {
		// Creates missing parent folders, then writes a file of the given number of zero bytes.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}
}
