package com.nortanor.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.nortanor.carrental.activity.SelfDrivingFragment;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;

import carrental.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh stub server on a free port, with the server setting pointed at
 * it and the app's static state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		server.start();
		System.setProperty("carrental.server", "https://127.0.0.1:" + server.getPort());
		Constant.userinfo = null;
		CarRentalActivity.location = null;
		SelfDrivingFragment.orderInfo = null;
	}

	/**
	 * Takes down the test's windows, so that a thread the screens left running (a code countdown,
	 * a banner rotation) lays out nothing in the next test, and lets the requests the test left
	 * running answer before the server stops.
	 */
	@After
	public void stopServer() throws Exception {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
		final boolean[] answered = new boolean[1];
		HttpConnectionUtils.getInstance().getJsonData(HttpConnectionUtils.HttpUtilsMethod.Get, Constant.server() + "/",
				null, new BaseParser<String>() {
					@Override
					public String parseObject(String data) {
						return data;
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<String>() {
					@Override
					public void success(String object) {
						answered[0] = true;
					}

					@Override
					public void fail(String errorinfo) {
						answered[0] = true;
					}
				});
		waitFor(() -> answered[0]);
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app answers on the main thread). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for the next screen the app starts, checks its class and brings it up. */
	protected static <T extends Activity> T next(Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(app()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	protected static void returnResult(Activity parent, Activity child) {
		assertEquals(true, child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says the given text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps a button of the latest alert dialog. */
	protected static void tapDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, long enough for a local server's answer to arrive. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) notNull(screen.findViewById(id))).setText(text);
	}

	protected static void click(Activity screen, int id) {
		((View) notNull(screen.findViewById(id))).performClick();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) notNull(screen.findViewById(id))).getText().toString();
	}

	protected static <T> T notNull(T value) {
		assertNotNull(value);
		return value;
	}
}
