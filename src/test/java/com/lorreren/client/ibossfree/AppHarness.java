package com.lorreren.client.ibossfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.lorreren.client.ibossfree.activity.MainActivity;
import com.lorreren.client.util.config.BSUser;

import stubserver.Merchant;
import stubserver.StubServer;

/** Runs the app's screens as a user would, against the stand-in back-end started in-process. */
public abstract class AppHarness {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer(0);
		server.start();
		System.setProperty("ibossfree.server", "http://127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the steps while the back-end can't be reached, as when the network drops. */
	static void unreachable(Runnable steps) {
		System.setProperty("ibossfree.server", "http://127.0.0.1:1");
		try {
			steps.run();
		} finally {
			System.setProperty("ibossfree.server", "http://127.0.0.1:" + server.port());
		}
	}

	/** Opens the activity that a has started last, keeping its controller to take it through its life. */
	static ActivityController<?> next(Activity a) throws ClassNotFoundException {
		Intent next = shadowOf(a).getNextStartedActivity();
		ActivityController<?> c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		settle();
		return c;
	}

	/** Scrolls the list to its end, as a user asking for the next page. */
	static void scrollToEnd(ListView list) {
		int n = list.getAdapter().getCount();
		shadowOf(list).getOnScrollListener().onScroll(list, 0, n, n);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		shadowOf(list).populateItems();
	}

	/** AsyncTasks started, and those not yet finished (a task posts its result to the main looper before it finishes). */
	private static final AtomicInteger started = new AtomicInteger();
	private static final AtomicInteger running = new AtomicInteger();

	/** The AsyncTasks started so far: the app's requests. */
	static int tasksStarted() {
		return started.get();
	}

	/** Runs every AsyncTask on the app's pool, counting it, so that settle() knows when all are done. */
	@Before
	public void countAsyncTasks() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(final Runnable task) {
				started.incrementAndGet();
				running.incrementAndGet();
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						try {
							task.run();
						} finally {
							running.decrementAndGet();
						}
					}
				});
			}
		});
	}

	/** The merchant that signIn saved, as the stand-in holds it. */
	protected static Merchant merchant;
	private static int phones;

	/**
	 * Registers a merchant with the stand-in and saves it on the device as LoginActivity does,
	 * so that the app starts as that merchant.
	 */
	protected static Merchant signIn() {
		merchant = server.addMerchant("1390000" + String.format("%04d", ++phones), "123456", "测试商户");
		BSUser u = BSUser.getInstance(RuntimeEnvironment.getApplication());
		u.MerchantId = merchant.merchantId;
		u.storeId = merchant.storeId;
		u.organizeName = merchant.organizeName;
		u.adminName = merchant.adminName;
		u.auditStatus = merchant.auditStatus;
		u.phone = merchant.phone;
		u.saveInstance(RuntimeEnvironment.getApplication());
		BaseApplication.merchantId = merchant.merchantId;
		BaseApplication.storeId = merchant.storeId;
		return merchant;
	}

	/** Signs a merchant in and opens the main screen. */
	protected static MainActivity mainScreen() {
		signIn();
		return launch(MainActivity.class);
	}

	/** Creates, starts and shows an activity, then lets its background work finish. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return a;
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent());
	}

	/** Opens the activity that a has started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static Activity follow(Activity a) throws ClassNotFoundException {
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(type, next);
	}

	/**
	 * Idles the main looper until the AsyncTasks have finished and nothing is left to run. A screen
	 * that starts its task again whenever it ends never settles: after 50 tasks, settle stops waiting.
	 */
	protected static void settle() {
		long end = System.currentTimeMillis() + 10000;
		int first = started.get();
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if ((running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) || started.get() - first > 50) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts that the user sees on the activity's screen. */
	public static List<String> visibleTexts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (t.getText().length() > 0 && t.getTransformationMethod() != null) {
				s = t.getTransformationMethod().getTransformation(s, t);
			}
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
