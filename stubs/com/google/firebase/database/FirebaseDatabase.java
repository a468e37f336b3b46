package com.google.firebase.database;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.KeyboardFilters;
import core.LocalJson;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database (Firebase is not served). The tree is the JSON file
 * firebase/database.json in the app's files; ".info/connected" follows the device's network.
 */
public class FirebaseDatabase {
	private final KeyboardFilters app;

	private FirebaseDatabase(KeyboardFilters app) {
		this.app = app;
	}

	/** The default app's database. */
	public static FirebaseDatabase b() {
		return getInstance(KeyboardFilters.getInstance());
	}

	public static FirebaseDatabase getInstance(KeyboardFilters app) {
		return new FirebaseDatabase(app);
	}

	/** The root. */
	public DatabaseReference e() {
		return new DatabaseReference(this, "");
	}

	public DatabaseReference f(String path) {
		return e().i(path);
	}

	String getUrl() {
		return app.getOptions().getDatabaseUrl();
	}

	boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) app.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** The value at path, or null where there is none. */
	Object read(String path) throws Exception {
		Object value = LocalJson.read(new File(app.getDataFolder(), "database.json"));
		for (String key : path.split("/")) {
			if (!key.isEmpty()) {
				value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
			}
		}
		return value;
	}
}
