/*
 * Drives the sign-up screen end to end: fillIn reaches it from the launcher through the login
 * screen, types email and nickname, picks a gender in its dialog and sets a password, and submit
 * presses the title-bar button and waits for the wait indicator to go away. The first test checks
 * that a fresh email opens the main page as the stored, logged-in user, and that the same
 * credentials then log in as the same id. The second checks the refusals for unticked terms and
 * for an email already registered.
 */
package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

public class SignUpTest extends AppTestBase {

	/** Launcher -> Login -> zhuce: the sign-up screen, filled in with the gender picked in its dialog. */
	static SignUp fillIn(String email, String nickname) {
		// setup() takes the launcher through create, start and resume, so whatever it starts on
		// launch can be picked up as the next screen.
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Login login = start(launcher, Login.class);
		login.findViewById(R.id.zhuce).performClick();
		SignUp screen = start(login, SignUp.class);
		((EditText) screen.findViewById(R.id.email_content)).setText(email);
		((EditText) screen.findViewById(R.id.nickname_content)).setText(nickname);
		screen.findViewById(R.id.gender_choice).performClick();
		// Item 0 of the gender dialog is the choice read back as "F" in the first test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		EditText password = (EditText) screen.findViewById(R.id.password_content);
		password.setText("secret1");
		// setText does not move focus, so the password field is made the current focus by hand.
		shadowOf(screen).setCurrentFocus(password);
		return screen;
	}

	static void submit(SignUp screen) {
		// Clearing earlier toasts means getTextOfLatestToast can only return a toast raised by
		// this submit.
		ShadowToast.reset();
		screen.findViewById(R.id.right_button).performClick();
		// No fixed delay is used: the request counts as answered once the wait view is no longer
		// visible.
		waitFor("registration answered", () -> screen.findViewById(R.id.wait).getVisibility() != View.VISIBLE);
	}

	@Test
	public void signUpOpensMainPageLoggedIn() throws Exception {
		// nanoTime makes the address differ on every run, so the server has never seen it.
		String email = "new" + System.nanoTime() + "@example.org";
		SignUp screen = fillIn(email, "小绿");
		screen.findViewById(R.id.agree2).performClick();
		// agree2 starts the terms screen; building WebActivity from that intent shows which page
		// it loads.
		Intent terms = shadowOf(screen).getNextStartedActivity();
		WebView page = (WebView) Robolectric.buildActivity(WebActivity.class, terms).setup().get().findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://www.app.example/agreement.html"));

		submit(screen);
		assertEquals(NewMainPage.class.getName(), nextScreen(screen));
		assertTrue(screen.isFinishing());
		assertEquals("小绿", MApplication.getInstance().getMyUser().getNickname());
		assertEquals("F", MApplication.getInstance().getMyUser().getGender());
		assertEquals("email", ApplicationSettings.getLoginFlag(screen));

		JsonObject d = new JsonObject();
		d.addProperty("type", "email");
		d.addProperty("email", email);
		d.addProperty("password", "secret1");
		// Logging in again with the same email and password and an empty sid must return the id
		// the app stored, so the account really exists on the server.
		JsonObject other = call("", "user_login", d);
		assertEquals(MApplication.getInstance().getMyUserID(), other.getAsJsonObject("data").getAsJsonObject("user").get("id").getAsInt());
	}

	@Test
	public void uncheckedTermsOrTakenEmailAreRefused() throws Exception {
		// register creates an account first, so its email is already taken; only the nickname
		// differs.
		SignUp screen = fillIn(register("小紫", "F").get("email").getAsString(), "小紫二");
		// After one click the terms are unticked, so the first submit is refused with
		// agree_remind; the second click ticks them again and the submit reaches the server.
		screen.findViewById(R.id.agree).performClick();
		submit(screen);
		assertEquals(screen.getString(R.string.agree_remind), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.agree).performClick();
		submit(screen);
		assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());
		// The taken email leaves the screen open, starts no screen and stores no user.
		assertFalse(screen.isFinishing());
		assertNull(nextScreen(screen));
		assertNull(MApplication.getInstance().getMyUser());
	}
}
