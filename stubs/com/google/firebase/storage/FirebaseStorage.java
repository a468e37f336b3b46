package com.google.firebase.storage;

import core.KeyboardFilters;

import java.io.File;

/**
 * Stand-in for Firebase Storage (Firebase is not served). The files are those in the folder
 * firebase/storage in the app's files.
 */
public class FirebaseStorage {
	private final File root;

	private FirebaseStorage(KeyboardFilters app) {
		root = new File(app.getDataFolder(), "storage");
	}

	public static FirebaseStorage getInstance(KeyboardFilters app) {
		return new FirebaseStorage(app);
	}

	/** The root. */
	public StorageReference i() {
		return new StorageReference(root);
	}
}
