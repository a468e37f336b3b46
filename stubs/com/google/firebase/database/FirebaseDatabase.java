package com.google.firebase.database;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;

import core.LocalJson;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database (Firebase is not served). The tree is the JSON file
 * firebase/database.json in the app's files; ".info/connected" follows the device's network.
 */
public class FirebaseDatabase {
	private final FirebaseApp app;

	private FirebaseDatabase(FirebaseApp app) {
		this.app = app;
	}

	/** The default app's database. */
	public static FirebaseDatabase getInstance() {
		return getInstance(FirebaseApp.getInstance());
	}

	public static FirebaseDatabase getInstance(FirebaseApp app) {
		// Makes a new object on each call here; the real method returns one shared instance per
		// app.
		return new FirebaseDatabase(app);
	}

	/** The root. */
	public DatabaseReference getReference() {
		return new DatabaseReference(this, "");
	}

	public DatabaseReference getReference(String path) {
		return getReference().child(path);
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
		Object value = LocalJson.read(new File(LocalJson.dataFolder(app), "database.json"));
		for (String key : path.split("/")) {
			if (!key.isEmpty()) {
				value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
			}
		}
		return value;
	}
}
