/*
 * Drives the register, login, logout and forgotten-password screens under Robolectric against the
 * test server, using helpers inherited from AppTestCase. The tests assume the server already knows
 * accounts 13800000001 to 13800000003 with password 123456, and that it exposes the SMS codes it
 * sends. After a login, the logged-in user is read from the static Constant.userinfo.
 */
package com.nortanor.carrental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nortanor.carrental.activity.ForgetPasswordActivity;
import com.nortanor.carrental.activity.LoginActivity;
import com.nortanor.carrental.activity.RegisterActivity;
import com.nortanor.carrental.activity.SettingActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Register, log in from the Mine tab, stay logged in, log out, forgotten password.
 */
public class AccountTest extends AppTestCase {

	/**
	 * The register button starts disabled. The code is read from the server once it has been sent,
	 * and settle lets the screen handle the reply before the code is typed.
	 */
	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertFalse(register.findViewById(R.id.regist_doregist).isEnabled());
		type(register, R.id.regist_phonenumber, "13912345678");
		click(register, R.id.regist_getVerificationCode);
		waitFor(() -> server.smsCode("13912345678") != null);
		settle();
		type(register, R.id.regist_verificationCode, server.smsCode("13912345678"));
		type(register, R.id.regist_setpassword, "secret1");
		click(register, R.id.regist_doregist);
		waitForToast("注册成功！！");
		// On success the register screen finishes itself.
		assertTrue(register.isFinishing());

		logIn("13912345678", "secret1");
		assertEquals("13912345678", Constant.userinfo.getAccount());
	}

	@Test
	public void registerRefusesBadPhoneTakenPhoneWrongCodeAndChangedPhone() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.regist_phonenumber, "12912345678");
		click(register, R.id.regist_getVerificationCode);
		waitForToast("手机号码格式错误");

		type(register, R.id.regist_phonenumber, "13800000001");
		// The button is re-enabled by hand before each further request, so the test doesn't depend
		// on how the screen disables it after a click.
		register.findViewById(R.id.regist_getVerificationCode).setEnabled(true);
		click(register, R.id.regist_getVerificationCode);
		waitForToast("手机号已存在");

		type(register, R.id.regist_phonenumber, "15900000009");
		register.findViewById(R.id.regist_getVerificationCode).setEnabled(true);
		click(register, R.id.regist_getVerificationCode);
		waitFor(() -> server.smsCode("15900000009") != null);
		settle();
		type(register, R.id.regist_setpassword, "secret1");
		// This picks a code that surely differs from the real one: if the real code is "000000" it
		// types "111111", otherwise "000000".
		type(register, R.id.regist_verificationCode, "000000".equals(server.smsCode("15900000009")) ? "111111" : "000000");
		click(register, R.id.regist_doregist);
		waitForToast("验证码错误");

		// Changing the phone number after the code was sent is refused even with the correct code,
		// and the screen stays open.
		type(register, R.id.regist_phonenumber, "15900000008");
		type(register, R.id.regist_verificationCode, server.smsCode("15900000009"));
		click(register, R.id.regist_doregist);
		waitForToast("手机号发生改变，请重新获取验证码");
		assertFalse(register.isFinishing());
	}

	@Test
	public void logInFromMineTabShowsUserAndSetsPushAlias() throws Exception {
		// Push is stopped first, so the later check that it is running shows that the login
		// resumed it.
		JPushInterface.stopPush(app());
		ActivityController<CarRentalActivity> home = Robolectric.buildActivity(CarRentalActivity.class).setup();
		assertEquals("登录/注册", text(home.get(), R.id.mine_name));
		click(home.get(), R.id.mine_info);
		LoginActivity login = next(LoginActivity.class);
		// The login button is enabled only once both the account and the password are filled.
		assertFalse(login.findViewById(R.id.login_dologin).isEnabled());
		type(login, R.id.login_account, "13800000001");
		assertFalse(login.findViewById(R.id.login_dologin).isEnabled());
		type(login, R.id.login_password, "123456");
		assertTrue(login.findViewById(R.id.login_dologin).isEnabled());
		click(login, R.id.login_dologin);
		waitFor(() -> login.isFinishing());

		assertEquals("10001", Constant.userinfo.getUid());
		// The login answer is saved under "logindatajson" in "logindata", and the push alias
		// becomes the account.
		assertTrue(login.getSharedPreferences("logindata", 0).getString("logindatajson", "").contains("13800000001"));
		waitFor(() -> "13800000001".equals(login.getSharedPreferences("jpush", 0).getString("alias", null)));
		assertFalse(JPushInterface.isPushStopped(login));

		// Cycling the home screen through stop and resume makes the Mine tab refresh, showing the
		// name and the masked phone.
		home.pause().stop().restart().resume();
		assertEquals("张三", text(home.get(), R.id.mine_name));
		assertEquals("138****0001", text(home.get(), R.id.mine_tel));
	}

	@Test
	public void loginRemembersPasswordShowsFaceAndExplainsFailures() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ImageView head = (ImageView) login.findViewById(R.id.login_head);
		Drawable placeholder = head.getDrawable();
		type(login, R.id.login_account, "13800000003");
		// Moving focus from the account field to the password field makes the screen load that
		// account's avatar over the placeholder.
		login.findViewById(R.id.login_account).requestFocus();
		login.findViewById(R.id.login_password).requestFocus();
		waitFor(() -> head.getDrawable() != placeholder);

		type(login, R.id.login_password, "wrong1");
		click(login, R.id.login_dologin);
		waitForToast("账号或密码错误");
		assertNull(Constant.userinfo);

		type(login, R.id.login_account, "13800000002");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_dologin);
		// Account 13800000002 gets a dialog with a know button instead of a login, and the user
		// stays null.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.know) != null);
		assertNull(Constant.userinfo);

		// With remember-password checked, a new login screen opens prefilled with both fields and
		// the button already enabled.
		type(login, R.id.login_account, "13800000003");
		((CheckBox) login.findViewById(R.id.login_memorizepassword)).setChecked(true);
		click(login, R.id.login_dologin);
		waitFor(() -> login.isFinishing());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000003", text(again, R.id.login_account));
		assertEquals("123456", text(again, R.id.login_password));
		assertTrue(again.findViewById(R.id.login_dologin).isEnabled());
	}

	@Test
	public void savedLoginSurvivesRestartAndLogoutClearsIt() throws Exception {
		logIn("13800000001", "123456");
		// Clearing the in-memory user stands for a new process, so the home screen has to restore
		// the login from what was saved.
		Constant.userinfo = null;
		CarRentalActivity home = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		assertNotNull(Constant.userinfo);
		assertEquals("张三", text(home, R.id.mine_name));

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.logout);
		// Confirming the logout clears the user and the saved login, stops push and closes the
		// settings screen.
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertNull(Constant.userinfo);
		assertTrue(setting.isFinishing());
		assertEquals("", setting.getSharedPreferences("logindata", 0).getString("logindatajson", ""));
		assertTrue(JPushInterface.isPushStopped(setting));

		// After the logout, a fresh start restores nothing and the Mine tab shows the login prompt
		// again.
		Constant.userinfo = null;
		CarRentalActivity restarted = Robolectric.buildActivity(CarRentalActivity.class).setup().get();
		assertNull(Constant.userinfo);
		assertEquals("登录/注册", text(restarted, R.id.mine_name));
	}

	@Test
	public void forgottenPasswordIsReplacedWithSmsCode() throws Exception {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// A phone number the server doesn't know is refused before any code is sent.
		type(forget, R.id.regist_phonenumber, "19900000000");
		click(forget, R.id.regist_getVerificationCode);
		waitForToast("手机号不存在");

		type(forget, R.id.regist_phonenumber, "13800000001");
		forget.findViewById(R.id.regist_getVerificationCode).setEnabled(true);
		click(forget, R.id.regist_getVerificationCode);
		waitFor(() -> server.smsCode("13800000001") != null);
		settle();
		type(forget, R.id.regist_setpassword, "654321");
		type(forget, R.id.regist_verificationCode, "000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
		click(forget, R.id.regist_doregist);
		waitForToast("验证码错误");
		type(forget, R.id.regist_verificationCode, server.smsCode("13800000001"));
		click(forget, R.id.regist_doregist);
		waitForToast("密码修改成功！！");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_dologin);
		// Once the password is reset, the old password is refused and only the new one logs in.
		waitForToast("账号或密码错误");
		logIn("13800000001", "654321");
		assertEquals("10001", Constant.userinfo.getUid());
	}

	/** Logs in through the login screen. */
	protected static void logIn(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login_dologin);
		// Returns once the login screen finishes, which in these tests happens on a successful
		// login.
		waitFor(() -> login.isFinishing());
	}
}
