package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

	public DatabaseReference child(String child) {
		String joined = (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
		return new DatabaseReference(database, joined);
	}

	private String key() {
		return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	/** Reads the value once. */
	public Task<DataSnapshot> get() {
		return Tasks.call(() -> new DataSnapshot(key(), database.read(path)));
	}

	/** Hands the current value to the listener, later on the main looper. */
	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		// Answers once here; the real listener stays attached and is called again on each change
		// until it is removed.
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				Object value = CONNECTED.equals(path) ? (Object) database.isConnected() : database.read(path);
				listener.onDataChange(new DataSnapshot(key(), value));
			} catch (Exception e) {
				listener.onCancelled(new DatabaseError(e.toString()));
			}
		});
		return listener;
	}

	@Override
	public String toString() {
		return database.getUrl() + (path.isEmpty() ? "" : "/" + path);
	}
}
