/*
 * Runs under the Robolectric runner as a one-shot driver rather than a check: nothing is asserted
 * and every result is printed. The IAP ids are set before the launcher activity is built. The main
 * looper is idled after the save and again after the purchase and catalog calls, because those
 * entry points queue their work. The UserDefaults_Get in between sees the saved level only because
 * the first idle has already run.
 */
package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralverex.bigfish.BigFishNativeBridge;

import nativegame.ShadowNativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: Robolectric starts the manifest's Application and launcher activity, and
 * this class does the native game's part. It sets two IAP ids, calls a few bridge entry points
 * and prints each native call that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void run() throws Exception {
		ShadowNativeGame.setIapIds("com.ralverex.ceunlock", "com.ralverex.gems");
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the launch intent's component, so the manifest's launcher
		// decides what is started.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

		System.out.println("GetGameVersion -> " + BigFishNativeBridge.GetGameVersion());
		BigFishNativeBridge.UserDefaults_Save("level", "3");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("UserDefaults_Get(level) -> " + BigFishNativeBridge.UserDefaults_Get("level"));
		BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP("com.ralverex.ceunlock");
		BigFishNativeBridge.Firestore_LoadGamesCatalog();
		shadowOf(Looper.getMainLooper()).idle();
		for (String call : ShadowNativeGame.calls()) {
			System.out.println("native call: " + call);
		}
	}
}
