/*
 * Answers the native game's platform requests through one PlatformManager shared by
 * PlatformManagerProvider. It reads build settings, opens links, store pages and email drafts,
 * reports analytics events, and keeps user data and files. Settings are read from
 * FriendsApplication on every call. The scene name, locale index, email flag and runtime values
 * live only in this object and are lost with the process, while user defaults persist in
 * SharedPreferences. Activities are started from the application context, and when no app can open
 * one, that is only logged.
 */
package platform;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import analytics.AnalyticsManager;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.permission.PermissionHelper;

import device.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

import utils.StringUtil;

/**
 * The platform services behind the native bridge: settings, links, email, analytics, user data and
 * files. Its context is always the current application.
 */
public class PlatformManager {
	/**
	 * rateNow appends the app's package name to one of these two store prefixes.
	 */
	private static final String GOOGLE_PLAY_PAGE = "https://play.google.com/store/apps/details?id=";
	private static final String AMAZON_PAGE = "https://www.amazon.com/gp/mas/dl/android?p=";
	private final Logger log = Logger.getLogger("PlatformManager");
	/**
	 * Kept in memory only, with "" returned for a missing key; saveUserDefault is the one that
	 * outlives a restart.
	 */
	private final Map<String, String> runtimeValues = new HashMap<>();
	private String currentSceneName = "";
	private int nativeLocale;
	private boolean emailIsF2P;

	private static Context context() {
		return FriendsApplication.getContext();
	}

	public void post(Runnable action) {
		// Runs the action later on the main thread, whatever thread calls this.
		new Handler(Looper.getMainLooper()).post(action);
	}

	public boolean isInternetConnectionPresent() {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as not connected.
		return network != null && network.isConnected();
	}

	/**
	 * The network state, logged when it is missing and logMissing is set.
	 */
	public boolean checkForInternetConnection(boolean logMissing) {
		boolean connected = isInternetConnectionPresent();
		if (!connected && logMissing) {
			log.warn("No internet connection");
		}
		return connected;
	}

	public String getConfigValue(String key) {
		return FriendsApplication.getConfig().get(key);
	}

	public String getCurrentGameAlias() {
		return getConfigValue("GameAlias");
	}

	public boolean canShowMainMenuRateButton() {
		return Boolean.parseBoolean(getConfigValue("ShowRateButton"));
	}

	public boolean isNewsletterButtonHidden() {
		return Boolean.parseBoolean(getConfigValue("HideNewsletterButton"));
	}

	public boolean canSendEmail() {
		// True when some installed app answers mailto: links.
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).resolveActivity(context().getPackageManager()) != null;
	}

	private void startActivity(Intent intent) {
		try {
			// The context is the Application, not an activity, so NEW_TASK is needed to start an
			// activity from it.
			context().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			// The game isn't told; the link simply doesn't open.
			log.warn("No app opens " + intent.getData());
		}
	}

	private void openLink(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openMoreGames() {
		openLink(getConfigValue("MoreGamesUrl"));
	}

	public void openNewsletter() {
		openLink(getConfigValue("NewsletterUrl"));
	}

	public void openPrivacyPolicy() {
		openLink(getConfigValue("PrivacyPolicyUrl"));
	}

	public void openSupport() {
		openLink(getConfigValue("SupportUrl"));
	}

	public void openTermsOfUse() {
		openLink(getConfigValue("TermsOfUseUrl"));
	}

	public void openGameStoreUrl(String url) {
		openLink(url);
	}

	/**
	 * This app's page in the store that the build is for.
	 */
	public void rateNow() {
		// For package com.example.game, a Play build opens ...details?id=com.example.game and an
		// Amazon build opens ...android?p=com.example.game.
		openLink((FriendsApplication.isAmazonBuild() ? AMAZON_PAGE : GOOGLE_PLAY_PAGE) + context().getPackageName());
	}

	public void onRateTriggered() {
		rateNow();
	}

	public void openEmail(String to, String subject, String body) {
		// SENDTO with a mailto: uri limits the choice to mail apps, with the address already
		// filled in.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null))
				.putExtra(Intent.EXTRA_SUBJECT, subject)
				.putExtra(Intent.EXTRA_TEXT, body));
	}

	public void setEmailProps(boolean isF2P) {
		emailIsF2P = isF2P;
	}

	public void giveFeedback() {
		// The blank lines come first so the user types above the separator. emailIsF2P is false
		// until setEmailProps runs.
		String body = "\n\n----\nGame version: " + BigFishNativeBridge.GetGameVersion()
				+ "\nDevice: " + DeviceInfo.getDeviceInfo()
				+ "\nFree to play: " + emailIsF2P;
		openEmail(getConfigValue("SupportEmail"), "Feedback: " + getCurrentGameAlias(), body);
	}

	public void reportEvent(ReportEventType type) {
		// The enum name becomes the event title, e.g. LEVEL_STARTED, with no parameters.
		AnalyticsManager.getInstance().logEvent(type.name(), Collections.emptyMap(), false);
	}

	public void reportEventWithId(ReportEventType type, String parameter) {
		// The value is sent under the single key "parameter".
		AnalyticsManager.getInstance().logEvent(type.name(), StringUtil.singleEntryMap("parameter", parameter), false);
	}

	public void reportCustomEvent(String title, String parameter, boolean flag) {
		AnalyticsManager.getInstance().logEvent(title, StringUtil.singleEntryMap("parameter", parameter), flag);
	}

	public void setCurrentSceneName(String name) {
		currentSceneName = name;
	}

	public String getCurrentSceneName() {
		return currentSceneName;
	}

	public void setNativeLocale(int index) {
		nativeLocale = index;
	}

	public int getNativeLocale() {
		return nativeLocale;
	}

	private static SharedPreferences userDefaults() {
		return context().getSharedPreferences("user_defaults", Context.MODE_PRIVATE);
	}

	public void saveUserDefault(String key, String value) {
		// apply() writes to disk in the background, and the new value reads back at once.
		userDefaults().edit().putString(key, value).apply();
	}

	public String getUserDefault(String key) {
		// Gives "" when the key was never saved.
		return userDefaults().getString(key, "");
	}

	public String getRuntimePlatformValue(String key) {
		String value = runtimeValues.get(key);
		return value != null ? value : "";
	}

	public void putRuntimePlatformValue(String key, String value) {
		runtimeValues.put(key, value);
	}

	public String getExternalFolderPath() {
		return context().getExternalFilesDir(null).getAbsolutePath();
	}

	/**
	 * "GRANTED" when storage permission is held; otherwise asks for it through the engine's
	 * activity and answers "REQUESTED".
	 */
	public String requestExternalWritePermission() {
		Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
		if (PermissionHelper.hasStoragePermission(activity)) {
			return "GRANTED";
		}
		// The answer arrives later and is only logged, so the game learns it by calling again.
		activity.getPermissionRequest()
				.requestStoragePermission(granted -> log.info("External write permission granted: " + granted));
		return "REQUESTED";
	}

	/**
	 * Copies the save files of the set (SaveFiles, or SaveFilesF2P) from the external folder to the
	 * internal one. deleteOldAfterDelete first deletes the internal files of the set, so none is
	 * kept from before; deleteNewAfterCopy deletes each external file once it is copied. Answers
	 * "COPIED:n", "NOTHING_TO_COPY" or "ERROR:message".
	 */
	public String copyUserFilesInternal(boolean isF2P, boolean deleteNewAfterCopy, boolean deleteOldAfterDelete) {
		File from = context().getExternalFilesDir(null);
		File to = context().getFilesDir();
		int copied = 0;
		try {
			// Names are split at commas with no trimming: "a.sav,b.sav" gives two names, while
			// "a.sav, b.sav" gives " b.sav" with a leading space.
			for (String name : getConfigValue(isF2P ? "SaveFilesF2P" : "SaveFiles").split(",")) {
				File source = new File(from, name);
				File target = new File(to, name);
				if (deleteOldAfterDelete) {
					// This runs even when the external file is missing, so with that flag the
					// internal file is removed either way.
					Files.deleteIfExists(target.toPath());
				}
				if (!source.isFile()) {
					// A name with no external file is skipped and not counted.
					continue;
				}
				// Overwrites any internal file of the same name.
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				copied++;
				if (deleteNewAfterCopy) {
					Files.delete(source.toPath());
				}
			}
		} catch (IOException e) {
			// The first failure ends the loop. Files copied before it stay copied, and their count
			// is not reported in the "ERROR:" answer.
			log.error("CopyUserFilesInternal", e);
			return "ERROR:" + e.getMessage();
		}
		// E.g. SaveFiles "a.sav,b.sav" with only a.sav in the external folder gives "COPIED:1".
		return copied > 0 ? "COPIED:" + copied : "NOTHING_TO_COPY";
	}
}
