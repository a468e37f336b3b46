/*
 * Serves Firebase options by key from the application's loaded settings through one shared
 * instance. An unknown key gives an empty string.
 */
package config;

import com.ralverex.FriendsApplication;

/**
 * The Firebase options (Firebase_ApplicationId, Firebase_DatabaseUrl, ...) from the build
 * settings.
 */
public class FirebaseOptionsProvider {
	private static final FirebaseOptionsProvider instance = new FirebaseOptionsProvider();

	public static FirebaseOptionsProvider getInstance() {
		return instance;
	}

	public String getOption(String key) {
		return FriendsApplication.getConfig().get(key);
	}
}
