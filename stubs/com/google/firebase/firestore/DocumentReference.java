package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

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

	public Task<DocumentSnapshot> get() {
		return Tasks.call(() -> new DocumentSnapshot(firestore.read(collection, id)));
	}

	public Task<DocumentSnapshot> get(Source source) {
		// The source is ignored here; the real method honours it, for example Source.CACHE never
		// asks the server.
		return get();
	}

	public Task<Void> set(Map<String, Object> data, SetOptions options) {
		return Tasks.call(() -> {
			firestore.write(collection, id, data, options.merge);
			return null;
		});
	}
}
