package com.google.firebase.firestore;

import java.util.Map;

import tasks.TaskResult;

/**
 * Stand-in for a Firestore document (Firebase is not served): see FirebaseFirestore. The local
 * file stands for the server, so every read is a read from the server.
 */
public class DocumentReference {
	private final FirebaseFirestore firestore;
	private final String collection;
	private final String id;

	DocumentReference(FirebaseFirestore firestore, String collection, String id) {
		this.firestore = firestore;
		this.collection = collection;
		this.id = id;
	}

	/** Reads the document. */
	public TaskResult<DocumentSnapshot> g() {
		return TaskResult.run(() -> new DocumentSnapshot(firestore.read(collection, id)));
	}

	public TaskResult<DocumentSnapshot> g(Source source) {
		return g();
	}

	public TaskResult<Void> set(Map<String, Object> data, SetOptions options) {
		return TaskResult.run(() -> {
			firestore.write(collection, id, data, options.merge);
			return null;
		});
	}
}
