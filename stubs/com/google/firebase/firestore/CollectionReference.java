package com.google.firebase.firestore;

/** Stand-in for a Firestore collection (Firebase is not served): see FirebaseFirestore. */
public class CollectionReference {
	private final FirebaseFirestore firestore;
	private final String collection;

	CollectionReference(FirebaseFirestore firestore, String collection) {
		this.firestore = firestore;
		this.collection = collection;
	}

	public DocumentReference document(String id) {
		return new DocumentReference(firestore, collection, id);
	}
}
