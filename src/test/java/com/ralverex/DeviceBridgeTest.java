/*
 * Drives device-side bridge entry points and checks what they change on the activity, window, file
 * system, dialogs, notifications and recorded native calls. Most entry points queue their work, so
 * each test idles the main looper before asserting. A few, such as SaveJavaDummyException, act at
 * once and need no started activity. ShadowMemory pins ActivityManager's process memory answer so
 * that the memory figure is known in advance.
 */
package com.ralverex;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeviceBridgeTest extends GameTestBase {
	@Implements(ActivityManager.class)
	public static class ShadowMemory extends ShadowActivityManager {
		/**
		 * Answers one MemoryInfo with dalvikPss 1234 for any pids; deviceQueries expects that
		 * figure back unchanged from GetMemoryUsageInKb.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 1234;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = ShadowMemory.class)
	public void deviceQueries() {
		start();
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API 35)", GetDeviceInfo());
		assertEquals("1.2 (3)", GetGameVersion());
		assertEquals(35, GetAndroidOSVersion());
		assertEquals(1234, GetMemoryUsageInKb());
	}

	private static File[] pictures() {
		// listFiles gives null when the folder is missing, so callers then fail with an exception
		// rather than pass.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
	}

	private static void assertDialog(String title, String message) {
		// Only the latest AlertDialog is checked, so earlier dialogs are not seen.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(title, dialog.getTitle());
		assertEquals(message, dialog.getMessage());
	}

	@Test
	public void saveWallpaperWithPermissionHeld() throws Exception {
		start();
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SaveWallpaperJpg(new byte[] {1, 2, 3});
		idle();
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(pictures()[0].toPath()));
		assertDialog("Wallpaper saved", "The picture is in your gallery.");
		// A null array leads to the failure dialog, in line with saveJpg returning false for null
		// bytes.
		SaveWallpaperJpg(null);
		idle();
		assertDialog("Wallpaper not saved", "The picture could not be saved.");
	}

	@Test
	public void saveWallpaperAsksForPermissionThenSaves() {
		start();
		SaveWallpaperJpg(new byte[] {4});
		idle();
		// Without the permission nothing is saved yet and no dialog shows; the bridge asks for the
		// permission instead.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		int request = shadowOf(activity).getLastRequestedPermission().requestCode;
		// The answer given is PERMISSION_DENIED, yet the test expects one saved picture and the
		// success dialog right after.
		activity.onRequestPermissionsResult(request, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(1, pictures().length);
		assertDialog("Wallpaper saved", "The picture is in your gallery.");
	}

	@Test
	public void crashReportsAreRecorded() throws Exception {
		SaveJavaDummyException();
		File[] reports = new File(app().getFilesDir(), "crash_reports").listFiles();
		assertTrue(read(reports[0]).startsWith("LUA CRASH\njava.lang.Exception: LUA CRASH\n\tat "));
		AppCenter_SendReport("Lua", "stack text");
		idle();
		reports = new File(app().getFilesDir(), "crash_reports").listFiles();
		assertEquals(2, reports.length);
		// listFiles has no guaranteed order, so the second report may be at either index.
		assertTrue(read(reports[0]).equals("Lua\nstack text\n") || read(reports[1]).equals("Lua\nstack text\n"));
	}

	@Test
	public void keyboardProperties() {
		start();
		EditText field = activity.getGLSurfaceView().getCocos2dxEditText();
		SetKeyboardProperties(5, true);
		SetIsUseFriendsKeyboard(true);
		idle();
		field.setText("a\u263Ab c!d");
		assertEquals("ab c!", field.getText().toString());
		assertTrue(activity.isUseFriendsKeyboard());
		SetKeyboardProperties(3, false);
		idle();
		field.setText("a\u263Abc");
		assertEquals("a\u263Ab", field.getText().toString());
	}

	@Test
	public void longOperationIndicatorAndKeepingTheScreenOn() {
		start();
		ShowLongOperationUI();
		PreventDeviceFromSleeping(true);
		idle();
		assertTrue(activity.getLongOperationIndicator().isShowing());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		HideLongOperationUI();
		PreventDeviceFromSleeping(false);
		idle();
		assertFalse(activity.getLongOperationIndicator().isShowing());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void localNotifications() {
		start();
		LocalNotifications_RequestAccess();
		LocalNotifications_SetBehavior(Notification.DEFAULT_VIBRATE);
		// The behavior set before the trigger becomes the posted notification's defaults, and 4 is
		// the id it is posted under.
		LocalNotifications_DebugTriggerNotification(4);
		idle();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		Notification posted = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(4);
		assertEquals(Notification.DEFAULT_VIBRATE, posted.defaults);
		assertEquals("Your friends are waiting for you!", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.mipmap.ic_launcher, posted.getSmallIcon().getResId());
	}

	@Test
	public void logsBeforeTheEngineIsUpAreSentOnceItIs() {
		logToConsole("early", true);
		idle();
		// Before start the early log is held back; start sends it as nativeLogToConsole, while the
		// later one goes out as nativeLogToConsoleOnly.
		assertTrue(calls().isEmpty());
		start();
		logToConsole("late", true);
		idle();
		assertTrue(calls().contains("nativeLogToConsole(early)"));
		assertTrue(calls().contains("nativeLogToConsoleOnly(late)"));
	}
}
