package com.zalrano.paopaoshow.people;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.fragment.FindFriendFragment;

/** Reads what the people screens show; finds a user through discover's search. */
abstract class PeopleTestBase extends AppTestBase {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lays the list out so that its rows exist as child views. */
	static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
	}

	/** The overlay fragment (hot users, search...) NewMainPage has put over the tabs. */
	static <F extends Fragment> F overlay(NewMainPage page, Class<F> cls) {
		return cls.cast(page.getSupportFragmentManager().findFragmentByTag(cls.getName()));
	}

	/** Discover -> zhaoren: the search screen. */
	static View openSearch(NewMainPage page) {
		page.findViewById(R.id.faxian_maim_bg).performClick();
		waitFor("discover tab", () -> page.findViewById(R.id.zhaoren_area) != null);
		page.findViewById(R.id.zhaoren_area).performClick();
		waitFor("search screen", () -> overlay(page, FindFriendFragment.class) != null
				&& overlay(page, FindFriendFragment.class).getView() != null);
		return overlay(page, FindFriendFragment.class).getView();
	}

	/** The search screen: types the name, taps search, taps the first row: that user's page. */
	static UserPage openUserPage(NewMainPage page, String nickname) {
		View search = openSearch(page);
		((EditText) search.findViewById(R.id.searchEdittext)).setText(nickname);
		search.findViewById(R.id.right_button).performClick();
		ListView list = (ListView) search.findViewById(R.id.listview);
		waitFor("search results", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		layout(list);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row), row, row);
		UserPage user = start(page, UserPage.class);
		waitFor("user page", () -> nickname.equals(text(user.getWindow().getDecorView(), R.id.nick_name)));
		return user;
	}

	/** A field of the account's home as the server has it now, or null. */
	static String home(JsonObject account, String key) {
		JsonObject h = home(account);
		return h.has(key) ? h.get(key).getAsString() : null;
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
