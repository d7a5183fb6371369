package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHarness {

	/**
	 * Every activity of the manifest finds its layout, views and resources. Screens that need
	 * their caller's extras may stop on those, not on a resource or a view of another class.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenCanBeCreated() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] all = pm.getPackageInfo("com.lorreren.client.ibossfree", PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : all) {
			try {
				// The unchecked cast holds because every manifest entry names an Activity
				// subclass; setup() carries each screen through create, start and resume.
				Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup();
				settle();
			} catch (Throwable e) {
				// Walk down to the root cause, since Robolectric wraps what a screen throws during
				// setup.
				Throwable c = e;
				while (c.getCause() != null) {
					c = c.getCause();
				}
				// Only resource, inflation and cast errors count as failures. Any other throwable,
				// such as one from missing caller extras, is tolerated.
				if (c instanceof Resources.NotFoundException || c instanceof InflateException || c instanceof ClassCastException) {
					failed.add(info.name + ": " + c);
				}
			}
		}
		// Guards against reading an empty or wrong package, which would let the empty join below
		// pass without checking anything.
		assertTrue(all.length > 100);
		// Comparing with "" makes a failure print every broken screen in its message.
		assertEquals("", String.join("\n", failed));
	}

	/** With no merchant saved, the launcher opens the login screen. */
	@Test
	public void startWithoutMerchantShowsLogin() throws Exception {
		Activity start = launch(StartupScreenActivity.class);
		// The launcher finishes itself once it has opened the next screen.
		assertTrue(start.isFinishing());
		Activity next = follow(start);
		assertEquals("com.lorreren.client.ibossfree.activity.LoginActivity", next.getClass().getName());
	}
}
