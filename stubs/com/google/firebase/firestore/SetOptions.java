/*
 * Firestore also offers mergeFields; this stub has no such option.
 */
package com.google.firebase.firestore;

/** Stand-in for Firestore's write options (Firebase is not served): see FirebaseFirestore. */
public class SetOptions {
	final boolean merge;

	private SetOptions(boolean merge) {
		this.merge = merge;
	}

	/** Merge the fields into the document. */
	public static SetOptions merge() {
		return new SetOptions(true);
	}
}
