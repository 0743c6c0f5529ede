package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.zalrano.paopaoshow.AppTestBase;

public class LauncherTest extends AppTestBase {

	@Test
	public void newUserIsSentToLogin() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(Login.class, next).setup();
	}
}
