package com.zalrano.paopaoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrano.paopaoshow.activity.EmailLogin;
import com.zalrano.paopaoshow.activity.Launcher;
import com.zalrano.paopaoshow.activity.Login;
import com.zalrano.paopaoshow.activity.NewMainPage;
import com.zalrano.paopaoshow.fragment.NewUserFragment;
import com.zalrano.paopaoshow.im.XmppModel;
import com.zalrano.paopaoshow.ppsapi.IMApi;
import com.zalrano.paopaoshow.utils.ApplicationSettings;

import apistub.ApiServer;

/**
 * Starts one API server stand-in per test class and points the app's setting at it. Helpers:
 * {@link #call} talks to the server as another client would, {@link #register} makes an account,
 * {@link #logIn} signs in through the app's own EmailLogin screen, {@link #waitFor} idles the main
 * looper until background work has answered; {@link #openMain} starts the app and signs in as a
 * user does. Every test starts as a fresh install (see {@link #freshApp}).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected static ApiServer server;
	private static int accounts;
	private ExecutorService appTasks;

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

	/**
	 * Each test is a fresh install, but all test classes share one JVM: the app's static state
	 * (the database helpers, whose records would show up again under the same user ids since
	 * every class has its own server; DataSpace) is dropped, and the app's AsyncTasks get their
	 * own serial executor, so that tasks an earlier test left running (photo countdowns sleep a
	 * second a step) do not hold up this test's. Phones name their networks (HttpUtils.isWiFiActive
	 * reads the name), Robolectric's network infos have none.
	 */
	@Before
	public void freshApp() throws Exception {
		String[][] singletons = { { "im.database.ImRecordDB", "db" }, { "db.DBHelp", "instance" },
				{ "db.MaybeKnowDB", "instance" }, { "db.FriendsDBHelp", "dbHelp" },
				{ "db.MutualPowderDBHelp", "dbHelp" }, { "db.RecivedPhotoDBHelp", "dbHelp" },
				{ "DataSpace", "instance" }, { "DataSpace", "mass_user" } };
		for (String[] s : singletons) {
			Field f = Class.forName("com.zalrano.paopaoshow." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		appTasks = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "AsyncTask of " + getClass().getSimpleName());
			t.setDaemon(true);
			return t;
		});
		ShadowPausedAsyncTask.overrideExecutor(appTasks);
		PaopaoshowConfig.getInstance().setDefault_url(server.getUrl());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		nameNetworks();
	}

	/**
	 * Ends what would end with the app's process: the chat client (which lives on in a static
	 * and would reconnect) signs out, stops its reply timer, forgets the chat screen that was open
	 * (user ids repeat in every class: a message from that id would count as read) and is woken
	 * from any wait (smack waits a minute for a server that hung up, the agent 20 s in the
	 * background), the app's tasks stop, and the phone's task and service lists and unopened
	 * screens are dropped.
	 */
	@After
	public void leaveApp() {
		ApplicationSettings.cleanLoginInfo(MApplication.getInstance());
		XmppModel chat = XmppModel.getInstance();
		chat.shutIm();
		IMApi.cancleTimerTask();
		chat.isNotifyImActivity = false;
		chat.messageModelInitCurrentIm(null, null);
		Thread chatAgent = ReflectionHelpers.getField(chat, "reconnectionAgent");
		if (chatAgent != null) {
			chatAgent.interrupt();
		}
		appTasks.shutdownNow();
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo> emptyList());
		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo> emptyList());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Posts {cmd, sid, data} as the form field json and returns the parsed answer. */
	protected static JsonObject call(String sid, String cmd, JsonObject data) throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("cmd", cmd);
		req.addProperty("sid", sid);
		req.add("data", data == null ? new JsonObject() : data);
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("json=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** A cmd sent by the account as another client would; data from key, value pairs. */
	protected static JsonObject ask(JsonObject account, String cmd, String... keyValues) {
		try {
			return call(sid(account), cmd, data(keyValues));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A request's data from key, value pairs. */
	protected static JsonObject data(String... keyValues) {
		JsonObject d = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			d.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return d;
	}

	protected static int id(JsonObject account) {
		return account.getAsJsonObject("user").get("id").getAsInt();
	}

	protected static String sid(JsonObject account) {
		return account.get("sid").getAsString();
	}

	protected static String nickname(JsonObject account) {
		return account.getAsJsonObject("user").get("nickname").getAsString();
	}

	/** The account's own home as the server has it now. */
	protected static JsonObject home(JsonObject account) {
		return ask(account, "user_home", "user_id", "" + id(account)).getAsJsonObject("data");
	}

	protected static int credit(JsonObject account) {
		return home(account).get("credit").getAsInt();
	}

	/** A JPEG of the given size as a camera or gallery would give it. */
	protected static byte[] jpeg(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** A picture in the gallery: a JPEG file of the given size. */
	protected static File picture(int width, int height) throws Exception {
		File f = File.createTempFile("picture", ".jpg");
		Files.write(f.toPath(), jpeg(width, height));
		return f;
	}

	/**
	 * The account tosses a photo as another client would: photo_uploadbin, then photo_uploadmeta;
	 * returns its id.
	 */
	protected static int toss(JsonObject account, String type, int expire) throws Exception {
		String boundary = "b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n"
					+ "{\"cmd\":\"photo_uploadbin\",\"sid\":\"" + sid(account) + "\"}\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(jpeg(40, 30));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		JsonObject bin;
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			bin = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
		}
		JsonObject r = call(sid(account), "photo_uploadmeta", data("filename",
				bin.getAsJsonObject("data").get("filename").getAsString(), "type", type, "expire", "" + expire));
		assertEquals(r.toString(), "1", r.get("rsp").getAsString());
		return r.getAsJsonObject("data").getAsJsonObject("photo").get("id").getAsInt();
	}

	/** Registers a new email account; returns its login data (sid, user, ...). */
	protected static JsonObject register(String nickname, String gender) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("email", "user" + (++accounts) + "_" + System.nanoTime() + "@example.org");
		d.addProperty("password", "secret1");
		d.addProperty("nickname", nickname);
		d.addProperty("gender", gender);
		JsonObject r = call("", "user_register", d);
		assertEquals(r.toString(), "1", r.get("rsp").getAsString());
		JsonObject data = r.getAsJsonObject("data");
		data.addProperty("email", d.get("email").getAsString());
		return data;
	}

	/** Signs in as the given account through EmailLogin, as a user does; returns the next screen's intent. */
	protected static Intent logIn(JsonObject account) {
		EmailLogin login = Robolectric.buildActivity(EmailLogin.class).setup().get();
		((EditText) login.findViewById(R.id.email_content)).setText(account.get("email").getAsString());
		EditText password = (EditText) login.findViewById(R.id.password_content);
		shadowOf(login).setCurrentFocus(password);
		password.setText("secret1");
		login.findViewById(R.id.right_button).performClick();
		waitFor("login answered", () -> MApplication.getInstance().getMyUser() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Starts the app on a phone with a mounted SD card: Launcher sends the signed-out user to
	 * Login, who signs in through email login; returns the main page with its tabs built (its
	 * controller, to pause and resume it). The screens before the main page are behind the user.
	 */
	protected static ActivityController<NewMainPage> startMain(JsonObject account) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertEquals(Login.class.getName(), nextScreen(Robolectric.buildActivity(Launcher.class).setup().get()));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityController<NewMainPage> main = Robolectric.buildActivity(NewMainPage.class, logIn(account)).setup();
		waitFor("main tabs", () -> main.get().findViewById(R.id.wo_maim_bg) != null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** The main page after starting the app and signing in (see {@link #startMain}). */
	protected static NewMainPage openMain(JsonObject account) {
		return startMain(account).get();
	}

	/** Starts the app, signs in and shows the main page's me tab. */
	protected static NewMainPage openMeTab(JsonObject account) {
		NewMainPage main = openMain(account);
		meTab(main);
		return main;
	}

	/** The profile tab ("me") after a tap on the bottom bar. */
	protected static View meTab(NewMainPage page) {
		page.findViewById(R.id.wo_maim_bg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor("me tab", () -> fragment(page, NewUserFragment.class) != null
				&& fragment(page, NewUserFragment.class).getView() != null);
		return fragment(page, NewUserFragment.class).getView();
	}

	/** The first fragment of the given class on the screen, searched through nested fragments. */
	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
		return find(activity.getSupportFragmentManager(), cls);
	}

	private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
			T inner = f.getHost() != null ? find(f.getChildFragmentManager(), cls) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Clicks the view and starts the screen it opened, which must be of the given class. */
	protected static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		return start(from, cls);
	}

	/** Starts the screen the given one started last, which must be of the given class, as Android would. */
	protected static <T extends Activity> T start(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The only dialog on screen: the latest one, which must be showing. */
	protected static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	/** Presses the latest dialog's positive button. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows a list shows from its data, without header and footer views. */
	protected static int rowCount(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The users the account has blocked in chat, as the server lists them (im_blocklist). */
	protected static JsonArray chatBlocked(JsonObject account) {
		return ask(account, "im_blocklist").getAsJsonObject("data").getAsJsonArray("list");
	}

	/** Waits until the list shows n rows from its data (lists load a moment after they show). */
	protected static void waitRows(ListView list, int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(n + " rows", () -> list.getAdapter() != null && rowCount(list) == n);
	}

	/** Gives the emulated networks the type names a phone reports. */
	private static void nameNetworks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/** The phone is on a Wi-Fi connection. */
	protected static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		nameNetworks();
	}

	/** The network is down: the app's requests go to a loopback port that nothing listens on. */
	protected static void networkDown() throws Exception {
		try (ServerSocket nobody = new ServerSocket(0)) {
			PaopaoshowConfig.getInstance().setDefault_url("http://localhost:" + nobody.getLocalPort() + "/");
		}
	}

	/** Waits until the app's AsyncTasks started so far have run and their results are handled. */
	protected void tasksDone() throws Exception {
		appTasks.submit(() -> { }).get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like waitFor, but lets the screen's clock run too (delayed posts, scroll animations). */
	protected static void waitRunning(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/**
	 * Idles the main looper until the condition holds (network work runs on real threads; a
	 * loaded machine may take a while).
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The class name of the activity the given one started last. */
	protected static String nextScreen(Activity from) {
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
