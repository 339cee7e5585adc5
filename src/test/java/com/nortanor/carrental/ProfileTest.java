/*
 * Covers the Mine tab and the personal centre: each test logs in through AccountTest, builds a
 * screen, types and clicks, then waits for the toast or for the server state the app produces.
 * Nickname, real name and ID number all go through MineSetEditNorActivity, and save hands each
 * result back to a stopped personal centre by driving its lifecycle by hand. Phone changes take
 * their SMS codes from the test server, and the avatar tests answer the picture, crop and upload
 * steps the app starts, with the server's uploadTokenSeconds deciding whether the upload succeeds.
 * The last test calls IdcardUtils directly.
 */
package com.nortanor.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.nortanor.carrental.activity.InvoiceActivity;
import com.nortanor.carrental.activity.IntegralActivity;
import com.nortanor.carrental.activity.MessageCenterActivity;
import com.nortanor.carrental.activity.MineSetEditNorActivity;
import com.nortanor.carrental.activity.MineSetEditPasswordActivity;
import com.nortanor.carrental.activity.MineSetEditTel1Activity;
import com.nortanor.carrental.activity.MineSetEditTel2Activity;
import com.nortanor.carrental.activity.MineSettingActivity;
import com.nortanor.carrental.activity.NoticeActivity;
import com.nortanor.carrental.activity.SettingActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.utils.IdcardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine tab, the personal centre's edits, phone and password changes, and the avatar.
 */
public class ProfileTest extends AppTestCase {

	@Test
	public void mineTabRowsOpenTheirScreens() throws Exception {
		// Logged out, the invoice and points rows are hidden.
		CarRentalActivity loggedOut = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		assertEquals(View.GONE, loggedOut.findViewById(R.id.mine_invoice).getVisibility());
		assertEquals(View.GONE, loggedOut.findViewById(R.id.mine_integral).getVisibility());

		AccountTest.logIn("13800000001", "123456");
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.mine_invoice).getVisibility());
		// The home screen may hold several title_right views, so the search starts from the Mine
		// tab's own root.
		mineTab(home).findViewById(R.id.title_right).performClick();
		next(MessageCenterActivity.class);
		click(home, R.id.mine_info);
		next(MineSettingActivity.class);
		click(home, R.id.mine_invoice);
		next(InvoiceActivity.class);
		click(home, R.id.mine_integral);
		next(IntegralActivity.class);
		click(home, R.id.mine_notice);
		next(NoticeActivity.class);
		click(home, R.id.mine_setting);
		next(SettingActivity.class);
	}

	@Test
	public void personalCentreEditsNicknameRealNameAndIdNumber() throws Exception {
		AccountTest.logIn("13800000001", "123456");
		ActivityController<MineSettingActivity> centre = Robolectric.buildActivity(MineSettingActivity.class).setup();
		// The phone number is masked in the middle: 13800000001 shows as 138****0001.
		assertEquals("138****0001", text(centre.get(), R.id.mine_setting_phonenum));

		MineSetEditNorActivity edit = openEdit(centre, R.id.mine_setting_nicknameview);
		assertEquals("张三", text(edit, R.id.edit_nor));
		// 21 characters, one over the 20-character limit, so saving is refused.
		type(edit, R.id.edit_nor, "一二三四五六七八九十一二三四五六七八九十一");
		click(edit, R.id.title_right);
		waitForToast("请将昵称限制在20个字符之内");
		type(edit, R.id.edit_nor, "小张");
		save(centre, edit);
		assertEquals("小张", text(centre.get(), R.id.mine_setting_nickname));

		save(centre, typed(openEdit(centre, R.id.mine_setting_realnameview), "张三丰"));
		// This number fails IdcardUtils (see the last test), so saving is refused until the X
		// check digit is typed.
		edit = typed(openEdit(centre, R.id.mine_setting_identityview), "110105194912310021");
		click(edit, R.id.title_right);
		waitForToast("您输入的身份证号不合法");
		save(centre, typed(edit, "11010519491231002X"));
		assertEquals("张三丰", text(centre.get(), R.id.mine_setting_realname));
		// The ID keeps its first and last four characters: 4 + 10 stars + 4 = 18.
		assertEquals("1101**********002X", text(centre.get(), R.id.mine_setting_identity));
		// Once certified, the identity row loses its arrow and the real-name row can no longer be
		// edited.
		assertEquals(View.GONE, centre.get().findViewById(R.id.mine_setting_identity_arrows).getVisibility());
		assertFalse(centre.get().findViewById(R.id.mine_setting_realnameview).isEnabled());

		// Logging in again reloads the user from the server, which proves the edits were stored
		// there.
		AccountTest.logIn("13800000001", "123456");
		assertEquals("小张", Constant.userinfo.getNickname());
		assertTrue(Constant.userinfo.isCert());
	}

	@Test
	public void phoneChangesInTwoStepsWithCodes() throws Exception {
		AccountTest.logIn("13800000001", "123456");
		MineSettingActivity centre = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
		click(centre, R.id.mine_setting_phonenumview);
		MineSetEditTel1Activity step1 = next(MineSetEditTel1Activity.class);
		assertEquals("138****0001", text(step1, R.id.edit_tel));
		// Without a requested code, step 1 rejects the code.
		type(step1, R.id.edit_verificationCode, "x");
		click(step1, R.id.edit_next);
		waitForToast("验证码错误");
		click(step1, R.id.edit_getVerificationCode);
		waitFor(() -> server.smsCode("13800000001") != null);
		settle();
		// The wrong code "x" is still typed here; step 1 lets the user through, but the change in
		// step 2 is then refused and the account keeps its number.
		click(step1, R.id.edit_next);
		changePhone(next(MineSetEditTel2Activity.class), "17000000001");
		waitForToast("验证码错误");
		assertEquals("13800000001", Constant.userinfo.getAccount());

		click(centre, R.id.mine_setting_phonenumview);
		step1 = next(MineSetEditTel1Activity.class);
		click(step1, R.id.edit_getVerificationCode);
		settle();
		// This round types the code the server actually sent.
		type(step1, R.id.edit_verificationCode, server.smsCode("13800000001"));
		click(step1, R.id.edit_next);
		MineSetEditTel2Activity step2 = next(MineSetEditTel2Activity.class);
		assertTrue(step1.isFinishing());

		// 13800000003 belongs to another account, so the server refuses it.
		changePhone(step2, "13800000003");
		waitForToast("手机号已存在");
		changePhone(step2, "17000000001");
		waitForToast("手机号修改成功！！");
		assertEquals("17000000001", Constant.userinfo.getAccount());
		// The new number logs in to the same user id.
		AccountTest.logIn("17000000001", "123456");
		assertEquals("10001", Constant.userinfo.getUid());
	}

	@Test
	public void passwordChangeChecksLengthMatchAndOldPassword() throws Exception {
		AccountTest.logIn("13800000001", "123456");
		MineSetEditPasswordActivity edit = Robolectric.buildActivity(MineSetEditPasswordActivity.class).setup().get();
		// Checked in this order: a 5-character password is too short, mismatched confirmation,
		// wrong old password, then success closes the screen.
		changePassword(edit, "123456", "12345", "12345");
		waitForToast("密码长度不得小于6位");
		changePassword(edit, "123456", "abcdef", "abcdeg");
		waitForToast("密码不一致");
		changePassword(edit, "654321", "abcdef", "abcdef");
		waitForToast("原密码错误");
		changePassword(edit, "123456", "abcdef", "abcdef");
		waitFor(() -> edit.isFinishing());
		AccountTest.logIn("13800000001", "abcdef");
		assertEquals("10001", Constant.userinfo.getUid());
	}

	@Test
	public void avatarFromCameraIsUploadedAndKeptForNextLogin() throws Exception {
		// The avatar upload needs the phone-state permission; the device id is set before the
		// upload.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		AccountTest.logIn("13800000001", "123456");
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		// At -60 the upload ends in the failure toast; at 3600 it succeeds.
		server.data().put("uploadTokenSeconds", -60);
		click(home, R.id.mine_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The camera is answered with no data; the picture then goes to the crop step.
		shadowOf(home).receiveResult(nextIntent(), Activity.RESULT_OK, null);
		crop(home);
		waitForToast("头像更新失败，请重试");
		// A failed upload leaves the stored avatar empty.
		assertEquals("", Constant.userinfo.getAvatar());

		server.data().put("uploadTokenSeconds", 3600);
		click(home, R.id.mine_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextIntent();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		crop(home);
		waitForToast("头像更新成功");

		String avatar = Constant.userinfo.getAvatar();
		// The uploaded avatar lives under the server's /avatar/ path, named after the account's
		// phone number.
		assertTrue(avatar, avatar.startsWith(Constant.server() + "/avatar/CarRental-face-13800000001-"));
		AccountTest.logIn("13800000001", "123456");
		assertEquals(avatar, Constant.userinfo.getAvatar());
		ImageView photo = (ImageView) Robolectric.buildActivity(CarRentalActivity.class).setup().get()
				.findViewById(R.id.mine_photo);
		// Waits until the loaded picture replaces the default head drawable.
		waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.head);
	}

	@Test
	public void avatarUploadRefusedByTheServerIsReportedAsFailed() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AccountTest.logIn("13800000001", "123456");
		server.data().put("uploadTokenSeconds", -60);
		MineSettingActivity centre = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
		click(centre, R.id.mine_setting_headview);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = nextIntent();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album answer points at a media Uri, which the app then sends to the crop step.
		shadowOf(centre).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		crop(centre);
		waitForToast("头像更新失败，请重试");
		// The failure also closes the dialog that was shown during the upload.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Clears earlier toasts so the next wait matches only the second attempt.
		ShadowToast.reset();
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		click(centre, R.id.mine_setting_headview);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(centre).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		crop(centre);
		waitForToast("头像更新失败，请重试");
		// After all pending work has run, the latest toast is still the failure, so no success
		// follows it.
		settle();
		assertEquals("头像更新失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals("", Constant.userinfo.getAvatar());
	}

	@Test
	public void idNumbersNeedProvinceBirthDateAndCheckDigit() {
		// Both upper- and lower-case X are accepted as the check digit, and so is the 15-digit
		// form.
		assertTrue(IdcardUtils.validateCard("11010519491231002X"));
		assertTrue(IdcardUtils.validateCard("11010519491231002x"));
		assertTrue(IdcardUtils.validateCard("110105491231002"));
		// Rejected in turn: a wrong check digit, an unknown province code, 30 February, month 13
		// in the 15-digit form, a 16-digit length and null.
		assertFalse(IdcardUtils.validateCard("110105194912310021"));
		assertFalse(IdcardUtils.validateCard("99010519491231002X"));
		assertFalse(IdcardUtils.validateCard("110105194902300028"));
		assertFalse(IdcardUtils.validateCard("110105491331002"));
		assertFalse(IdcardUtils.validateCard("1101051949123100"));
		assertFalse(IdcardUtils.validateCard(null));
	}

	// ---- steps through the screens ----

	/** The root view of the Mine tab, which holds its own title bar. */
	private static View mineTab(CarRentalActivity home) {
		// Walks up from the avatar to the first ancestor that holds a title bar button.
		View view = home.findViewById(R.id.mine_photo);
		while (view.findViewById(R.id.title_right) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static Intent nextIntent() throws Exception {
		// The array lets the lambda keep the intent; each call takes and removes the next started
		// intent, polling until there is one.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Answers the crop request with a cropped picture. */
	private static void crop(Activity screen) throws Exception {
		Intent crop = nextIntent();
		// Answers the crop request with a 180x180 bitmap under the "data" extra.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped);
	}

	private static MineSetEditNorActivity openEdit(ActivityController<MineSettingActivity> centre, int row) throws Exception {
		click(centre.get(), row);
		// Stops the centre as if the edit screen covered it, so save can restart it.
		centre.pause().stop();
		return next(MineSetEditNorActivity.class);
	}

	private static MineSetEditNorActivity typed(MineSetEditNorActivity edit, String value) {
		type(edit, R.id.edit_nor, value);
		return edit;
	}

	/** Saves the edit and returns to the personal centre. */
	private static void save(ActivityController<MineSettingActivity> centre, MineSetEditNorActivity edit) throws Exception {
		click(edit, R.id.title_right);
		waitFor(() -> edit.isFinishing());
		// Hands the edit's result to the centre, restarts it and runs posted work, so its fields
		// show the saved value.
		returnResult(centre.get(), edit);
		centre.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void changePhone(MineSetEditTel2Activity step2, String phone) throws Exception {
		type(step2, R.id.edit_tel, phone);
		// Enabled by hand so that a code can be requested again, for example on a second call for
		// the same screen.
		step2.findViewById(R.id.edit_getVerificationCode).setEnabled(true);
		click(step2, R.id.edit_getVerificationCode);
		// Waits until the server has recorded a code for the new number, then types that code.
		waitFor(() -> server.smsCode(phone) != null);
		settle();
		type(step2, R.id.edit_verificationCode, server.smsCode(phone));
		click(step2, R.id.edit_next);
	}

	private static void changePassword(MineSetEditPasswordActivity edit, String old, String password, String confirm) {
		type(edit, R.id.password_old, old);
		type(edit, R.id.password_new, password);
		type(edit, R.id.password_confirm, confirm);
		click(edit, R.id.title_right);
	}
}
