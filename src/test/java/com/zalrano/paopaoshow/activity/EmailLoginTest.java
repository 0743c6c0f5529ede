/*
 * Tests the email sign-in screen and the password recovery screen, both reached from Launcher
 * through Login. The static helpers navigate to a screen, fill its field, reset the recorded
 * toasts, click the OK button and wait until the request has ended. The tests then check the next
 * screen, the signed-in user and the login flag, or the text of the last toast. Both successful
 * answers and the server's refusals are covered, and so are blank fields refused before any
 * request is sent.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

public class EmailLoginTest extends AppTestBase {

	/** Launcher -> Login -> denglu: the EmailLogin screen a new user reaches. */
	static EmailLogin openEmailLogin() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Login login = start(launcher, Login.class);
		login.findViewById(R.id.denglu).performClick();
		ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
		// Login starts EmailLogin for a result with request code 10001.
		assertEquals(10001, next.requestCode);
		// Robolectric also records a start for result among plain started activities; that copy is
		// taken here so later reads of the next screen do not see it.
		shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(EmailLogin.class, next.intent).setup().get();
	}

	/** Types the email and password and clicks the OK button; waits for the answer's toast. */
	static void submit(EmailLogin screen, String email, String password) {
		((EditText) screen.findViewById(R.id.email_content)).setText(email);
		EditText field = (EditText) screen.findViewById(R.id.password_content);
		field.setText(password);
		shadowOf(screen).setCurrentFocus(field);
		// Resetting first means the toast read afterwards comes only from this submission.
		ShadowToast.reset();
		screen.findViewById(R.id.right_button).performClick();
		// The wait view is shown while the request runs, so it becoming hidden again marks the end
		// of the request, whether it succeeded or failed.
		waitFor("login answered", () -> screen.findViewById(R.id.wait_view).getVisibility() != View.VISIBLE);
	}

	@Test
	public void emailLoginOpensMainPage() throws Exception {
		JsonObject account = register("小红", "F");
		EmailLogin screen = openEmailLogin();
		submit(screen, account.get("email").getAsString(), "secret1");
		assertEquals(NewMainPage.class.getName(), nextScreen(screen));
		// The signed-in id must be the id of the account that was registered.
		assertEquals(account.getAsJsonObject("user").get("id").getAsInt(), MApplication.getInstance().getMyUserID());
		assertEquals("email", ApplicationSettings.getLoginFlag(screen));
	}

	@Test
	public void refusedLoginShowsTheServersMessageAndStays() throws Exception {
		JsonObject account = register("小兰", "F");
		EmailLogin screen = openEmailLogin();
		submit(screen, account.get("email").getAsString(), "wrong1");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		submit(screen, "nobody@example.org", "secret1");
		assertEquals("该邮箱尚未注册", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// A refused login starts no further screen and leaves no user set.
		assertNull(nextScreen(screen));
		assertNull(MApplication.getInstance().getMyUser());

		// empty fields are refused before anything is sent
		submit(screen, " ", "secret1");
		// A blank email is refused with the email hint text; an empty password is refused with the
		// second password hint.
		assertEquals(screen.getString(R.string.youxiang_hint), ShadowToast.getTextOfLatestToast());
		submit(screen, account.get("email").getAsString(), "");
		assertEquals(screen.getString(R.string.mima_hint_2), ShadowToast.getTextOfLatestToast());
	}

	/** EmailLogin -> zhaohuimima: the recovery screen; sends the email, returns the toast shown. */
	static String recover(ZhaoHuiMiMa screen, String email) {
		EditText field = (EditText) screen.findViewById(R.id.email_content);
		field.setText(email);
		shadowOf(screen).setCurrentFocus(field);
		ShadowToast.reset();
		screen.findViewById(R.id.right_button).performClick();
		// Recovery is finished only when a toast appears, so the helper waits for any toast after
		// the reset and returns its text.
		waitFor("recovery answered", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static ZhaoHuiMiMa openRecovery() {
		EmailLogin login = openEmailLogin();
		login.findViewById(R.id.zhaohuimima).performClick();
		return start(login, ZhaoHuiMiMa.class);
	}

	@Test
	public void recoverPasswordSendsTheMail() throws Exception {
		String email = register("小青", "F").get("email").getAsString();
		// The success toast includes the address the mail was sent to.
		assertEquals("重置密码的邮件已发送到" + email + "，请查收", recover(openRecovery(), email));
	}

	@Test
	public void recoveryRefusesEmptyOrUnknownEmail() throws Exception {
		ZhaoHuiMiMa screen = openRecovery();
		assertEquals(screen.getString(R.string.zhaohui_tishi), recover(screen, "  "));
		// A blank email is refused before any request is made, so the wait view never appears.
		assertEquals(View.GONE, screen.findViewById(R.id.wait_view).getVisibility());
		assertEquals("该邮箱尚未注册", recover(screen, "nobody@example.org"));
		assertFalse(screen.isFinishing());
	}
}
