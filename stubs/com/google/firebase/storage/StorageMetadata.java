package com.google.firebase.storage;

/** Stand-in for a Firebase Storage file's metadata (Firebase is not served): see FirebaseStorage. */
public class StorageMetadata {
	/**
	 * Firebase metadata holds much more; this stub keeps only the size.
	 */
	private final long size;

	StorageMetadata(long size) {
		this.size = size;
	}

	public long getSizeBytes() {
		return size;
	}
}
