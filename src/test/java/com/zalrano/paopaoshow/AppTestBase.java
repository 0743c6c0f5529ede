package com.zalrano.paopaoshow;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import apistub.ApiServer;

/** Starts one API server stand-in per test class and points the app's setting at it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("apistub").toFile();
		server = new ApiServer(dir);
		server.start(0);
		PaopaoshowConfig.ZH_URL = server.getUrl();
		PaopaoshowConfig.INTERNATIONAL_ULR = server.getUrl();
		PaopaoshowConfig.getInstance().setDefault_url(server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
