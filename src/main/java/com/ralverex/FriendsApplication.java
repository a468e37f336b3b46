/*
 * Loads the build settings from a properties asset when the process starts, then starts the
 * default Firebase app. A static instance serves those settings to the rest of the program. Every
 * static getter reads the instance set in onCreate, so none may be called before the application
 * is created. Flags are parsed again from the loaded properties on each call.
 */
package com.ralverex;

import android.app.Application;
import android.content.Context;

import app.firebase.FirestoreCatalog;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application. Its build settings come from assets/settings.properties.
 */
public class FriendsApplication extends Application {
	private static FriendsApplication instance;
	private Config config;

	/**
	 * The build settings, read by name.
	 */
	public static class Config {
		private final Properties values = new Properties();

		public String get(String key) {
			return values.getProperty(key, "");
		}

		/**
		 * Boolean.parseBoolean accepts only "true", in any case, so a missing key or any other
		 * text counts as false.
		 */
		boolean getFlag(String key) {
			return Boolean.parseBoolean(get(key));
		}

		public String getAppIdPrefix() {
			return get("AppIdPrefix");
		}

		public String getBillingKey() {
			return get("BillingKey");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		config = new Config();
		// If the asset is missing, the app stops at start-up rather than running with no settings.
		try (InputStream in = getAssets().open("settings.properties")) {
			config.values.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("settings.properties is missing", e);
		}
		// The default Firebase app, with the project's own options
		FirebaseApp.initializeApp(this, FirestoreCatalog.buildFirebaseOptions());
	}

	public static FriendsApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Config getConfig() {
		return instance.config;
	}

	public static boolean isAmazonBuild() {
		return instance.isVersionAmazon();
	}

	public static boolean isFreeToPlay() {
		return instance.isVersionF2P();
	}

	public boolean isVersionAmazon() {
		return config.getFlag("Amazon");
	}

	public boolean isVersionF2P() {
		return config.getFlag("FreeToPlay");
	}

	public boolean isFullGame() {
		return config.getFlag("FullGame");
	}

	public boolean isEnabledCryptedSavefiles() {
		return config.getFlag("CryptedSavefiles");
	}

	public boolean isDebugDefined() {
		return config.getFlag("Debug");
	}

	public int getScriptPackingMode() {
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt(config.get("ScriptPackingMode"));
	}

	public String getAudioEngineName() {
		return config.get("AudioEngine");
	}
}
