/*
 * Shared Robolectric base for the bridge tests. Before each test it clears the recorded native
 * calls and empties the billing store. start builds AppActivity through setup and idles the main
 * looper, and after each test the activity, if any, is destroyed and the Firebase instances are
 * dropped. The static helpers read Robolectric's shared state: the application, the native call
 * log, the next started activity, messages logged under the Analytics tag, and UTF-8 files.
 */
package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nativegame.ShadowNativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game's activity under Robolectric and reads what reached the native game. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * Null until start runs; tests that only call static entry points leave it null, and stop then
	 * skips destroy.
	 */
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void clearStore() {
		ShadowNativeGame.reset();
		BillingClient.setStore(Collections.emptyList(), Collections.emptyList());
	}

	protected AppActivity start() {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		// setup drives create, start and resume; idle then runs the work those steps left queued
		// on the main looper.
		idle();
		return activity;
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.destroy();
		}
		// the next test's application creates the default app anew, as a new process does
		FirebaseApp.clearInstancesForTest();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> calls() {
		return ShadowNativeGame.calls();
	}

	/** The intent that the last queued entry point started, after the main looper ran. */
	protected static Intent started() {
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	protected static List<String> analytics() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			events.add(item.msg);
		}
		return events;
	}

	protected static File write(File file, String text) throws IOException {
		// Parent folders are created first, so tests may write into folders that don't exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
