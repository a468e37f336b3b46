/*
 * Exercises platform-side bridge entry points: answers from settings, network and mail checks,
 * links opened as ACTION_VIEW intents, feedback mail, analytics events, queued stores, external
 * storage and the copying of user files. Many tests never call start, so those entry points work
 * from the application alone. Anything queued is read only after idle. The nested application
 * subclass turns one build flag on for a single test, which then expects a different rate page.
 */
package com.ralverex;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import device.DeviceInfo;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PlatformBridgeTest extends GameTestBase {
	public static class AmazonApplication extends FriendsApplication {
		@Override
		public boolean isVersionAmazon() {
			return true;
		}
	}

	@Test
	public void settingsQueriesAnswerFromTheSettingsFile() {
		// No start here: the answers come from the application's settings, with all four build
		// flags off.
		assertFalse(IsVersionAmazon() || IsVersionF2P() || IsFullGame() || IsDebugDefined());
		assertTrue(IsEnabledCryptedSavefiles());
		assertEquals(1, GetScriptPackingMode());
		assertEquals("OpenSLES", AudioStreamFactory_GetAudioEngineName());
		assertEquals("friends", GetCurrentGameAlias());
		assertEquals("friends-local", Firebase_GetOptions("Firebase_ProjectId"));
	}

	@Test
	public void internetConnectionFollowsTheNetwork() {
		assertTrue(IsInternetConnectionPresent());
		// Clearing only the active network info turns the answer false.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(IsInternetConnectionPresent());
	}

	@Test
	public void mainMenuButtons() {
		assertFalse(IsCanSendEmail());
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "mail.app";
		mail.activityInfo.name = "Compose";
		// No app handles a mailto SENDTO intent until one is registered with the package manager
		// shadow.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
		assertTrue(IsCanSendEmail());
		assertTrue(IsCanShowMainMenuRateButton());
		assertTrue(IsCanShowNewsletterButton());
	}

	@Test
	public void mainMenuLinksOpenTheirPages() {
		String play = "https://play.google.com/store/apps/details?id=com.ralverex";
		// LinkedHashMap keeps the calls in this order, and started() idles and then pops the next
		// started intent, so each link is checked against its own intent; both rate entry points
		// share one page.
		Map<Runnable, String> links = new LinkedHashMap<>();
		links.put(() -> OnMoreGamesPressed(), "https://games.ralverex.example/more");
		links.put(() -> OnNewsletterPressed(), "https://games.ralverex.example/newsletter");
		links.put(() -> OnPrivacyPolicyPressed(), "https://games.ralverex.example/privacy");
		links.put(() -> OnSupportPressed(), "https://games.ralverex.example/support");
		links.put(() -> OnTermsOfUsePressed(), "https://games.ralverex.example/terms");
		links.put(() -> OnRateNowPressed(), play);
		links.put(() -> OnRateTriggered(), play);
		links.put(() -> OpenGameStoreURL("https://store.example/other"), "https://store.example/other");
		for (Map.Entry<Runnable, String> link : links.entrySet()) {
			link.getKey().run();
			Intent intent = started();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link.getValue(), intent.getDataString());
		}
	}

	@Test
	@Config(application = AmazonApplication.class)
	public void rateOpensTheAmazonPageInTheAmazonBuild() {
		OnRateNowPressed();
		assertEquals("https://www.amazon.com/gp/mas/dl/android?p=com.ralverex", started().getDataString());
	}

	@Test
	public void openEmailAndFeedback() {
		// Works without start: the address becomes the mailto URI's scheme-specific part, and
		// subject and body become extras.
		OpenEmail("friend@mail.example", "Hi", "Body");
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("friend@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		start();
		EmailSetProps(true);
		OnMainMenuGiveFeedback();
		Intent feedback = started();
		assertEquals("support@ralverex.example", feedback.getData().getSchemeSpecificPart());
		String body = feedback.getStringExtra(Intent.EXTRA_TEXT);
		// The body must hold the version text, the DeviceInfo string and the free-to-play line,
		// which reads true after EmailSetProps(true) although IsVersionF2P is false in this build.
		assertTrue(body, body.contains("1.2 (3)") && body.contains(DeviceInfo.getDeviceInfo()) && body.contains("Free to play: true"));
	}

	@Test
	public void reportedEventsReachAnalytics() {
		// Event 99 is unknown and dropped in both forms, id 3 is logged only with a parameter, as
		// GAME_HINT_REQUEST, and id 1 logs LEVEL_STARTED with no parameters; the log keeps call
		// order.
		ReportEvent(99);
		ReportEvent(3); // GAME_HINT_REQUEST is dropped here
		ReportEvent(1);
		ReportEventWithID(99, "dropped");
		ReportEventWithID(3, "p");
		ReportCustomEvent("Custom", "q");
		idle();
		assertEquals(Arrays.asList("LEVEL_STARTED {}", "GAME_HINT_REQUEST {parameter=p}", "Custom {parameter=q}"), analytics());
	}

	@Test
	public void sceneNameAndLocaleAreKept() {
		// Both values are set by queued work and read back through the platform manager once idle
		// has run.
		PlayField_SetCurrentSceneName("Shop");
		SetNativeLocale(4);
		idle();
		assertEquals("Shop", getPlatformManager().getCurrentSceneName());
		assertEquals(4, getPlatformManager().getNativeLocale());
	}

	@Test
	public void savedValuesAreReadOnceTheQueuedWriteRan() {
		UserDefaults_Save("level", "7");
		RuntimePlatformMap_Put("run", "fast");
		// Before idle the queued writes haven't run, so reads answer the empty string, not null.
		assertEquals("", UserDefaults_Get("level"));
		assertEquals("", RuntimePlatformMap_Get("run"));
		idle();
		assertEquals("7", UserDefaults_Get("level"));
		assertEquals("fast", RuntimePlatformMap_Get("run"));
	}

	@Test
	public void externalFolderAndWritePermission() {
		start();
		assertEquals(app().getExternalFilesDir(null).getAbsolutePath(), GetExternalFolderPath());
		assertEquals("REQUESTED", RequestExternalWritePermission());
		// The first answer is REQUESTED, with the permission asked of the activity; once the
		// shadow application holds it, the answer is GRANTED.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("GRANTED", RequestExternalWritePermission());
	}

	@Test
	public void copyUserFilesFollowsTheFlags() throws Exception {
		File external = app().getExternalFilesDir(null);
		File save = new File(app().getFilesDir(), "save.dat");
		write(new File(external, "save.dat"), "saved");
		write(new File(external, "options.dat"), "options");
		// Trace over save.dat and options.dat: with the first flag set nothing is copied; with all
		// flags off both files are copied and the originals kept; the second flag copies both
		// again and deletes the external ones; then nothing is left to copy, and the third flag
		// also deletes the internal save.
		assertEquals("NOTHING_TO_COPY", CopyUserFilesInternal(true, false, false));
		assertEquals("COPIED:2", CopyUserFilesInternal(false, false, false));
		assertEquals("saved", read(save));
		assertTrue(new File(external, "save.dat").exists());
		assertEquals("COPIED:2", CopyUserFilesInternal(false, true, false));
		assertFalse(new File(external, "save.dat").exists());
		assertEquals("NOTHING_TO_COPY", CopyUserFilesInternal(false, false, false));
		assertTrue(save.exists());
		assertEquals("NOTHING_TO_COPY", CopyUserFilesInternal(false, false, true));
		assertFalse(save.exists());
	}
}
