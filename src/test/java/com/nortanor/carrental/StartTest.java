/*
 * Starts the app from the splash screen, follows it to the home screen and prints the tab labels
 * and the self-driving form fields, using the hint where a field is empty. It checks the tab line
 * and the default pickup city, then draws the home window into target/home.png, which needs native
 * graphics. Finally it clears the carrental.server property and checks that Constant.server() then
 * gives an https address.
 */
package com.nortanor.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortanor.carrental.activity.SplashActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the splash checks the version, the home screen opens with its three tabs. Prints
 * what the home screen shows and saves it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

	@Test
	public void splashChecksVersionThenShowsHome() throws Exception {
		// Building the splash runs its version check, which must open the home screen.
		Robolectric.buildActivity(SplashActivity.class).setup();
		CarRentalActivity home = next(CarRentalActivity.class);

		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tab_rg);
		StringBuilder shown = new StringBuilder("tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown.append(' ').append(((TextView) tabs.getChildAt(i)).getText());
		}
		shown.append("\npickup city: ").append(text(home, R.id.self_driving_borrowcar_city))
				.append("\nreturn city: ").append(text(home, R.id.self_driving_returncar_city))
				.append("\npickup time: ").append(hintOrText(home, R.id.self_driving_borrowcar_time))
				.append("\nreturn time: ").append(hintOrText(home, R.id.self_driving_returncar_time))
				.append("\nrental days: ").append(text(home, R.id.self_driving_rentaltime))
				.append("\nbutton: ").append(text(home, R.id.self_driving_selectcar));
		System.out.println("Home screen\n" + shown);

		// Only the first line of the printout, the tab labels, is checked.
		assertEquals("tabs: 自驾 订单 我的", shown.substring(0, shown.indexOf("\n")));
		assertEquals("太原市", text(home, R.id.self_driving_borrowcar_city));

		View screen = home.getWindow().getDecorView();
		// Draws the whole window; PNG is lossless, so the quality value has no effect.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
		assertTrue(png.length() > 0);

		// With the property cleared, Constant.server() must give an https address.
		System.clearProperty("carrental.server");
		assertTrue(Constant.server(), Constant.server().startsWith("https://"));
	}

	private static String hintOrText(CarRentalActivity home, int id) {
		TextView view = (TextView) home.findViewById(id);
		// An empty field falls back to its hint, and a missing hint prints as "null".
		return view.getText().length() > 0 ? view.getText().toString() : view.getHint() + "";
	}
}
