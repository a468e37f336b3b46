package com.google.firebase.storage;

import java.util.List;

/** Stand-in for a Firebase Storage listing (Firebase is not served): see FirebaseStorage. */
public class ListResult {
	/**
	 * Firestore listings also have prefixes and a page token; this stub has neither.
	 */
	private final List<StorageReference> items;

	ListResult(List<StorageReference> items) {
		this.items = items;
	}

	/** The files. */
	public List<StorageReference> getItems() {
		return items;
	}
}
