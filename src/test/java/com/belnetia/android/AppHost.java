package com.belnetia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.service_aidl_beans.ZChatService;
import com.belnetia.android.widget.ContentDisplyer;
import com.belnetia.common.ServerURLProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part under Robolectric: the device (SD card, free space, ping-able network, the
 * service's binder), the news server stand-in, and a person's taps by visible text. Activities the
 * app starts are followed as Android would follow them.
 */
public class AppHost {

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	public static class AppExit extends SecurityException {
		AppExit() {
			super("app ended");
		}
	}

	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	public static NewsServer server;

	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<Intent> outside = new ArrayList<Intent>();
	private final java.util.Map<WebView, String> pages = new java.util.WeakHashMap<WebView, String>();
	private int shownToasts;
	private int screenNo;
	public boolean ended;
	public final StringBuilder log = new StringBuilder();

	/** A device with an SD card, free space and a network that reaches the server stand-in. */
	public AppHost(long freeBytes, boolean mounted) {
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED
				: Environment.MEDIA_REMOVED);
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		ShadowStatFs.registerStats(sd, 1000000, (int) (freeBytes / 4096), (int) (freeBytes / 4096));
		if (server == null) {
			// No server: no host answers the ping, and the app's requests stay on this machine and
			// are refused.
			pointAt("http://127.0.0.1:1", "");
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, ZChatService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app,
				ZChatService.class), Robolectric.setupService(ZChatService.class).onBind(bind));
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				// Only the app's own System.exit ends the app; the test JVM's exit goes on.
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("com.belnetia.")
							&& !e.getClassName().startsWith(AppHost.class.getName())) {
						throw new AppExit();
					}
				}
			}
		});
		// Android delivers the sticky connectivity state to a receiver when it registers.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public AppHost() {
		this(200L * 1024 * 1024, true);
	}

	/** Starts the news server stand-in and points the app's server settings at it. */
	public static void startServer() throws Exception {
		if (server == null) {
			server = NewsServer.start(0);
		}
		pointAt(server.baseUrl(), "127.0.0.1");
	}

	private static void pointAt(String base, String ping) {
		ServerURLProvider.CDMA_SERVER = base;
		ServerURLProvider.EVDO_SERVER = base;
		ServerURLProvider.CDMA_FILE_SERVER = base + "/";
		ServerURLProvider.EVDO_FILE_SERVER = base + "/";
		ServerURLProvider.PING_CDMA_SERVER = ping;
		ServerURLProvider.PING_EVDO_SERVER = ping;
	}

	/** Launches the app as the launcher does. */
	public void launch() {
		ended = false;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), BootActivity.class.getName());
		run(new Runnable() {
			public void run() {
				push(Robolectric.buildActivity(BootActivity.class, intent), intent, -1);
			}
		});
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public List<Intent> outsideIntents() {
		return outside;
	}

	private void push(ActivityController<? extends Activity> controller, Intent intent,
			int requestCode) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		stack.add(new Entry(controller, intent, requestCode));
		controller.setup();
	}

	/** Runs app code, turning System.exit into the end of the app. */
	private void run(Runnable action) {
		try {
			action.run();
		} catch (AppExit e) {
			end();
		} catch (RuntimeException e) {
			if (causedByExit(e)) {
				end();
			} else {
				throw e;
			}
		}
	}

	private static boolean causedByExit(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof AppExit) {
				return true;
			}
		}
		return false;
	}

	private void end() {
		ended = true;
		stack.clear();
		say("app ended");
	}

	/** One step of the platform: due main-thread work, started activities and services, finishes. */
	private void step() {
		run(new Runnable() {
			public void run() {
				ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
				follow();
				loadPages();
			}
		});
	}

	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent() != null
					&& ZChatService.class.getName().equals(service.getComponent().getClassName())) {
				Robolectric.buildService(ZChatService.class, service).create().startCommand(0, 1);
			}
		}
		org.robolectric.shadows.ShadowActivity.IntentForResult started;
		while (current() != null
				&& (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			Class<? extends Activity> cls = ownActivity(intent);
			if (cls == null) {
				outside.add(intent);
				say("intent to the system: " + intent);
			} else {
				push(Robolectric.buildActivity(cls, intent), intent, started.requestCode);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing()) {
				stack.remove(i);
				boolean top = i == stack.size();
				e.controller.pause().stop().destroy();
				if (top && !stack.isEmpty()) {
					Entry below = stack.get(stack.size() - 1);
					if (e.requestCode >= 0) {
						shadowOf(below.controller.get()).receiveResult(e.intent,
								shadowOf(e.controller.get()).getResultCode(),
								shadowOf(e.controller.get()).getResultIntent());
					}
					below.controller.start().resume();
				}
			}
		}
	}

	/**
	 * The renderer's part: a WebView that was given a page tells its client the page started and
	 * finished, as a real WebView does (scripts are not run).
	 */
	private void loadPages() {
		if (current() == null) {
			return;
		}
		for (WebView web : webViews(current().getWindow().getDecorView(), new ArrayList<WebView>())) {
			String url = shadowOf(web).getLastLoadedUrl();
			if (url != null && !url.startsWith("javascript:") && !url.equals(pages.get(web))) {
				pages.put(web, url);
				WebViewClient client = shadowOf(web).getWebViewClient();
				if (client != null) {
					client.onPageStarted(web, url, null);
					client.onPageFinished(web, url);
				}
			}
		}
	}

	private static List<WebView> webViews(View v, List<WebView> found) {
		if (v instanceof WebView && v.isShown()) {
			found.add((WebView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				webViews(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	/** The texts of a local page's tappable areas. */
	private static List<String> pageAreas(String url) {
		List<String> areas = new ArrayList<String>();
		try {
			if (url != null && url.startsWith("file://")) {
				java.util.regex.Matcher area = java.util.regex.Pattern.compile(
						"onclick=\"[^\"]*\">([^<]*)<").matcher(new String(java.nio.file.Files
						.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8"));
				while (area.find()) {
					areas.add(area.group(1).trim());
				}
			}
		} catch (java.io.IOException e) {
			areas.add("(page not readable: " + e + ")");
		}
		return areas;
	}

	/**
	 * A tap on a plate page's area by its text: its onclick calls the page's interface "demo" the
	 * way the page's script does (art(i) → clickOnAndroid(A[i]...), hot(id) → clickGetHotId(id)),
	 * on a thread of its own as a WebView's bridge does.
	 */
	private boolean tapPage(String text) throws Exception {
		for (WebView web : webViews(current().getWindow().getDecorView(), new ArrayList<WebView>())) {
			String url = pages.get(web);
			if (url == null || !url.startsWith("file://")) {
				continue;
			}
			String html = new String(java.nio.file.Files.readAllBytes(new File(url.substring(7))
					.toPath()), "UTF-8");
			java.util.regex.Matcher area = java.util.regex.Pattern.compile(
					"onclick=\"(art|hot)\\('?(\\w+)'?\\)\">([^<]*)<").matcher(html);
			while (area.find()) {
				if (!area.group(3).trim().equals(text)) {
					continue;
				}
				final Object demo = shadowOf(web).getJavascriptInterface("demo");
				final Object[] args;
				final String method;
				if (area.group(1).equals("hot")) {
					method = "clickGetHotId";
					args = new Object[] { area.group(2) };
				} else {
					java.util.regex.Matcher list = java.util.regex.Pattern.compile(
							"var A=(\\[.*\\]);").matcher(html);
					list.find();
					org.json.JSONArray a = new org.json.JSONArray(list.group(1)).getJSONArray(
							Integer.parseInt(area.group(2)));
					method = "clickOnAndroid";
					args = new Object[] { a.getString(0), a.getString(1), a.getString(2),
							a.getString(3) };
				}
				final Class<?>[] types = new Class<?>[args.length];
				java.util.Arrays.fill(types, String.class);
				Thread bridge = new Thread(() -> {
					try {
						java.lang.reflect.Method call = demo.getClass().getMethod(method, types);
						call.setAccessible(true);
						call.invoke(demo, args);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				bridge.start();
				bridge.join();
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> ownActivity(Intent intent) {
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Lets the app run until what it shows has stayed the same for a while (or maxMillis pass).
	 */
	public void settle(long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		String last = null;
		long sameSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && !ended) {
			step();
			String now = describe();
			if (!now.equals(last)) {
				last = now;
				sameSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - sameSince > 1500
					&& shadowOf(Looper.getMainLooper()).isIdle()
					&& !(dialog() instanceof android.app.ProgressDialog)) {
				break;
			}
			sleep(20);
		}
	}

	public void settle() {
		settle(20000);
	}

	/** Runs until the condition holds, as a person waits for a screen. */
	public boolean waitFor(java.util.function.BooleanSupplier condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end && !ended) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(20);
		}
		return condition.getAsBoolean();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts a person sees: the open dialog's, else the screen's. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		Dialog d = dialog();
		if (d != null) {
			if (d instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) d).getTitle();
				CharSequence message = shadowOf((AlertDialog) d).getMessage();
				if (title != null && title.length() > 0) {
					texts.add(title.toString());
				}
				if (message != null && message.length() > 0) {
					texts.add(message.toString());
				}
			}
			collect(d.getWindow().getDecorView(), texts);
		} else if (current() != null) {
			collect(current().getWindow().getDecorView(), texts);
			for (WebView web : webViews(current().getWindow().getDecorView(),
					new ArrayList<WebView>())) {
				texts.addAll(pageAreas(pages.get(web)));
			}
		}
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		String word = word(v);
		if (word.trim().length() > 0 && !texts.contains(word)) {
			texts.add(word);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** The words on the placeholder pictures of buttons that the code makes without text. */
	private static final java.util.Map<Integer, String> PICTURE_WORDS = java.util.Map.of(
			R.drawable.back_selector, "返回", R.drawable.minus, "−", R.drawable.plus, "+",
			R.drawable.barup, "展开", R.drawable.bardown, "收起");

	/** The word on the reader's help picture, which ContentDisplyer lays over itself from assets. */
	private static final String HELP_WORD = "轻点一下关闭帮助";

	/** What a person reads on the view: its text, else the word on its background picture. */
	private static String word(View v) {
		if (v instanceof ImageView && v.getParent() instanceof ContentDisplyer) {
			return HELP_WORD;
		}
		String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
		if (text.trim().isEmpty() && v.getBackground() != null) {
			text = PICTURE_WORDS.getOrDefault(shadowOf(v.getBackground()).getCreatedFromResId(), "");
		}
		return text;
	}

	public String describe() {
		Activity a = current();
		return (a == null ? "(no screen)" : a.getClass().getSimpleName())
				+ (dialog() != null ? " +dialog" : "") + " " + texts();
	}

	public List<String> newToasts() {
		List<String> toasts = new ArrayList<String>();
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = shownToasts; i < shown.size(); i++) {
			toasts.add(toastText(shown.get(i)));
		}
		shownToasts = shown.size();
		return toasts;
	}

	private static String toastText(Toast toast) {
		try {
			Object shadow = org.robolectric.shadow.api.Shadow.extract(toast);
			java.lang.reflect.Field text = shadow.getClass().getDeclaredField("text");
			text.setAccessible(true);
			return String.valueOf(text.get(shadow));
		} catch (Exception e) {
			return String.valueOf(e);
		}
	}

	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void say(String line) {
		log.append(line).append('\n');
		System.out.println(line);
	}

	/** Prints what is on screen and keeps a picture of it under target/screens/. */
	public void report(String label) {
		say("== " + label + ": " + describe());
		List<String> toasts = newToasts();
		if (!toasts.isEmpty()) {
			say("   toasts: " + toasts);
		}
		Activity a = current();
		if (a == null) {
			return;
		}
		try {
			View decor = a.getWindow().getDecorView();
			if (decor.getWidth() == 0) {
				return;
			}
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			decor.draw(canvas);
			Dialog d = dialog();
			if (d != null) {
				View dv = d.getWindow().getDecorView();
				canvas.drawColor(Color.argb(120, 0, 0, 0));
				canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f,
						(bitmap.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
			}
			File dir = new File("target/screens");
			dir.mkdirs();
			String name = String.format("%02d-%s.png", ++screenNo, label.replaceAll("[\\\\/:*?\"<>| ]+", "_"));
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			say("   screen: target/screens/" + name);
		} catch (Exception e) {
			say("   (no picture: " + e + ")");
		}
	}

	/** A person's tap on the view showing this text, or "back". */
	public void tap(final String text) {
		run(new Runnable() {
			public void run() {
				if ("back".equals(text)) {
					back();
				} else {
					View v = find(text);
					if (v == null && tapPageQuietly(text)) {
						return;
					}
					if (v == null) {
						throw new AssertionError("nothing shows \"" + text + "\" on " + describe());
					}
					click(v);
				}
			}
		});
		follow();
	}

	private boolean tapPageQuietly(String text) {
		try {
			return current() != null && tapPage(text);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
			return;
		}
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public View find(String text) {
		Dialog d = dialog();
		View root = d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
		View exact = find(root, text, true);
		return exact != null ? exact : find(root, text, false);
	}

	private static View find(View v, String text, boolean exact) {
		if (!v.isShown()) {
			return null;
		}
		String t = word(v).trim();
		if (exact ? t.equals(text) : t.contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the view as a finger would: the nearest view with a click listener, else the list row
	 * holding it, else the nearest clickable view.
	 */
	public static void click(View v) {
		View child = v;
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.hasOnClickListeners()) {
				c.performClick();
				return;
			}
			// A word laid over a button: the tap falls through to the button beneath it.
			if (!c.isClickable() && c.getParent() instanceof android.widget.FrameLayout) {
				ViewGroup frame = (ViewGroup) c.getParent();
				for (int i = frame.indexOfChild(c) - 1; i >= 0; i--) {
					if (frame.getChildAt(i).hasOnClickListeners()) {
						frame.getChildAt(i).performClick();
						return;
					}
				}
			}
			if (c instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
			child = c;
		}
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.isClickable()) {
				c.performClick();
				return;
			}
		}
	}

	/** Whether a live thread is running code of this class, e.g. a worker left in its loop. */
	public static boolean runsIn(Class<?> c) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith(c.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** A later launch: the agreement was accepted before; waits for the welcome screen. */
	public void toWelcome() {
		com.belnetia.android.preferences.Preferences.setAcceptStatus(
				android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment
						.getApplication()), "yes");
		launch();
		if (!waitFor(() -> current() instanceof WelcomeActivity, 30000)) {
			throw new AssertionError("no welcome screen: " + describe());
		}
		settle();
	}

	/** Does the taps in order, reporting each screen. */
	public void person(String taps) {
		launch();
		settle();
		report("start");
		if (taps == null || taps.trim().isEmpty()) {
			return;
		}
		for (String tap : taps.split("\\|")) {
			tap = tap.trim();
			if (tap.isEmpty() || ended) {
				continue;
			}
			tap(tap);
			settle();
			report(tap);
		}
	}
}
