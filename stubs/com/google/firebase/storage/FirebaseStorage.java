package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import core.LocalJson;

import java.io.File;

/**
 * Stand-in for Firebase Storage (Firebase is not served). The files are those in the folder
 * firebase/storage in the app's files.
 */
public class FirebaseStorage {
	private final File root;

	private FirebaseStorage(FirebaseApp app) {
		root = new File(LocalJson.dataFolder(app), "storage");
	}

	public static FirebaseStorage getInstance(FirebaseApp app) {
		// Each call builds a new instance, where Firebase reuses one per app.
		return new FirebaseStorage(app);
	}

	/** The root. */
	public StorageReference getReference() {
		return new StorageReference(root);
	}
}
