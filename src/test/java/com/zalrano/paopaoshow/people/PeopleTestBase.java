package com.zalrano.paopaoshow.people;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.activity.Login;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.fragment.FindFriendFragment;
import com.zalrano.paopaoshow.fragment.NewUserFragment;

/** Opens the app as a user does (Launcher, email login, NewMainPage) and reads what screens show. */
abstract class PeopleTestBase extends AppTestBase {

	/**
	 * Starts the app on a phone with a mounted SD card, goes from Launcher's Login to email login,
	 * signs in and returns the main page with its tabs built.
	 */
	static NewMainPage openMain(JsonObject account) {
		nameNetworks();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		org.junit.Assert.assertEquals(Login.class.getName(), nextScreen(launcher));
		shadowOf(launcher).getNextStartedActivity();
		Intent main = logIn(account);
		NewMainPage page = Robolectric.buildActivity(NewMainPage.class, main).setup().get();
		waitFor("main tabs", () -> page.findViewById(R.id.wo_maim_bg) != null);
		return page;
	}

	/** Gives the emulated networks the type names a phone reports; HttpUtils.isWiFiActive reads them. */
	static void nameNetworks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/** Like waitFor, but lets the screen's clock run too (delayed posts, scroll animations). */
	static void waitRunning(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Starts the activity the given one started last, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lays the list out so that its rows exist as child views. */
	static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
	}

	static int id(JsonObject account) {
		return account.getAsJsonObject("user").get("id").getAsInt();
	}

	static String sid(JsonObject account) {
		return account.get("sid").getAsString();
	}

	/** The fragment of the given class that the main page's bottom bar has shown. */
	static <F extends Fragment> F tab(NewMainPage page, Class<F> cls) {
		for (Fragment f : page.mainFragment.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	/** The overlay fragment (hot users, search...) NewMainPage has put over the tabs. */
	static <F extends Fragment> F overlay(NewMainPage page, Class<F> cls) {
		return cls.cast(page.getSupportFragmentManager().findFragmentByTag(cls.getName()));
	}

	/** Discover -> zhaoren, types the name, taps search, taps the first row: that user's page. */
	static UserPage openUserPage(NewMainPage page, String nickname) {
		page.findViewById(R.id.faxian_maim_bg).performClick();
		waitFor("discover tab", () -> page.findViewById(R.id.zhaoren_area) != null);
		page.findViewById(R.id.zhaoren_area).performClick();
		waitFor("search screen", () -> overlay(page, FindFriendFragment.class) != null
				&& overlay(page, FindFriendFragment.class).getView() != null);
		View search = overlay(page, FindFriendFragment.class).getView();
		((EditText) search.findViewById(R.id.searchEdittext)).setText(nickname);
		search.findViewById(R.id.right_button).performClick();
		ListView list = (ListView) search.findViewById(R.id.listview);
		waitFor("search results", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		layout(list);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, row);
		UserPage user = follow(page, UserPage.class);
		waitFor("user page", () -> nickname.equals(text(user.getWindow().getDecorView(), R.id.nick_name)));
		return user;
	}

	/** The only dialog on screen: the latest one, which must be showing. */
	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		org.junit.Assert.assertTrue(d != null && d.isShowing());
		return d;
	}

	static JsonObject data(String... kv) {
		JsonObject d = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			d.addProperty(kv[i], kv[i + 1]);
		}
		return d;
	}

	/** The account's own home as the server has it now. */
	static JsonObject home(JsonObject account) {
		try {
			return call(sid(account), "user_home", null).getAsJsonObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of the account's home as the server has it now, or null. */
	static String home(JsonObject account, String key) {
		JsonObject h = home(account);
		return h.has(key) ? h.get(key).getAsString() : null;
	}

	/** The profile tab after a tap on "me". */
	static View meTab(NewMainPage page) {
		page.findViewById(R.id.wo_maim_bg).performClick();
		waitFor("me tab", () -> tab(page, NewUserFragment.class) != null
				&& tab(page, NewUserFragment.class).getView() != null);
		return tab(page, NewUserFragment.class).getView();
	}

	/** A picture in the gallery: a PNG file of the given colour. */
	static File picture(int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Answers the activity's last request for a picture (ACTION_PICK) with the file. */
	static void pick(Activity from, File file) {
		Intent pick = shadowOf(from).getNextStartedActivity();
		Intent asked = Intent.ACTION_CHOOSER.equals(pick.getAction())
				? (Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT) : pick;
		org.junit.Assert.assertEquals(Intent.ACTION_PICK, asked.getAction());
		shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
