package com.zalrano.paopaoshow.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.LookUpArtwork;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.Artwork;
import com.zalrano.paopaoshow.fragment.NewUserFragment;

/** My profile, another user's profile, follow and block from a user's page. */
public class ProfileTest extends PeopleTestBase {

	private static JsonObject data(String... kv) {
		JsonObject d = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			d.addProperty(kv[i], kv[i + 1]);
		}
		return d;
	}

	@Test
	public void myProfileAndAnotherUsersProfileWithLargeAvatar() throws Exception {
		JsonObject me = register("小红", "F");
		JsonObject other = register("阿明", "M");
		call(sid(other), "user_setinfo", data("signature", "天天开心"));
		call(sid(other), "user_follow", data("followee_id", "" + id(me)));
		NewMainPage page = openMain(me);
		page.findViewById(R.id.wo_maim_bg).performClick();
		waitFor("my profile", () -> tab(page, NewUserFragment.class) != null
				&& "1".equals(text(tab(page, NewUserFragment.class).getView(), R.id.fans_num)));
		View mine = tab(page, NewUserFragment.class).getView();
		assertEquals("小红", text(mine, R.id.nick_name));
		assertEquals("0", text(mine, R.id.flow_num));

		UserPage user = openUserPage(page, "阿明");
		View his = user.getWindow().getDecorView();
		assertEquals("天天开心", text(his, R.id.sign_content));
		assertEquals(View.VISIBLE, his.findViewById(R.id.bottom_bar).getVisibility());
		his.findViewById(R.id.avatar_mian).performClick();
		LookUpArtwork large = follow(user, LookUpArtwork.class);
		Artwork artwork = (Artwork) large.getIntent().getSerializableExtra("artwork");
		assertEquals(call(sid(me), "user_home", data("user_id", "" + id(other))).getAsJsonObject("data")
				.get("avatar_ori").getAsString(), artwork.getCovers()[0].getOri());
	}
}
