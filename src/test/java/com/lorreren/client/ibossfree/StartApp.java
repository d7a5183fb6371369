package com.lorreren.client.ibossfree;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-in back-end and the launcher activity under
 * Robolectric, follows the screens it opens and prints each one with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in back-end on http://127.0.0.1:" + server.port());
		Activity a = launch(StartupScreenActivity.class);
		while (a != null) {
			System.out.println("showing " + a.getClass().getSimpleName() + ": " + visibleTexts(a));
			a = follow(a);
		}
	}
}
