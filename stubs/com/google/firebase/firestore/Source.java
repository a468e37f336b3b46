package com.google.firebase.firestore;

/** Stand-in for Firestore's read source (Firebase is not served): see DocumentReference. */
public enum Source {
	/**
	 * Firestore also offers CACHE; this stub does not.
	 */
	DEFAULT,
	SERVER
}
