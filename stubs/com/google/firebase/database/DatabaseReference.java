package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import dbevents.DatabaseFailure;
import dbevents.ValueListener;

/**
 * Stand-in for a Realtime Database location (Firebase is not served): see FirebaseDatabase.
 */
public class DatabaseReference {
	private static final String CONNECTED = ".info/connected";
	private final FirebaseDatabase database;
	private final String path;

	DatabaseReference(FirebaseDatabase database, String path) {
		this.database = database;
		this.path = path;
	}

	public DatabaseReference i(String child) {
		String joined = (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
		return new DatabaseReference(database, joined);
	}

	private String key() {
		return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	/** Reads the value once. */
	public Task<DataSnapshot> c() {
		return Tasks.call(() -> new DataSnapshot(key(), database.read(path)));
	}

	/** Hands the current value to the listener, later on the main looper. */
	public ValueListener b(ValueListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				Object value = CONNECTED.equals(path) ? (Object) database.isConnected() : database.read(path);
				listener.onValue(new DataSnapshot(key(), value));
			} catch (Exception e) {
				listener.onCancelled(new DatabaseFailure(e.toString()));
			}
		});
		return listener;
	}

	@Override
	public String toString() {
		return database.getUrl() + (path.isEmpty() ? "" : "/" + path);
	}
}
