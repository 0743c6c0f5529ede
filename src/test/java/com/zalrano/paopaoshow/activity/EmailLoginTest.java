package com.zalrano.paopaoshow.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.zalrano.paopaoshow.AppTestBase;
import com.zalrano.paopaoshow.MApplication;

public class EmailLoginTest extends AppTestBase {

	@Test
	public void emailLoginOpensMainPage() throws Exception {
		JsonObject account = register("小红", "F");
		Intent next = logIn(account);
		assertEquals(NewMainPage.class.getName(), next.getComponent().getClassName());
		assertEquals(account.getAsJsonObject("user").get("id").getAsInt(), MApplication.getInstance().getMyUserID());
	}
}
