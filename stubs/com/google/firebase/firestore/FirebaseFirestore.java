package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import core.LocalJson;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore (Firebase is not served). The documents are kept in the JSON file
 * firebase/firestore.json in the app's files, as collection, then document id, then fields, so
 * that a read gets what set() wrote.
 */
public class FirebaseFirestore {
	private final File file;

	private FirebaseFirestore(FirebaseApp app) {
		file = new File(LocalJson.dataFolder(app), "firestore.json");
	}

	public static FirebaseFirestore getInstance(FirebaseApp app) {
		return new FirebaseFirestore(app);
	}

	public CollectionReference collection(String collection) {
		return new CollectionReference(this, collection);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> readAll() throws Exception {
		Object all = LocalJson.read(file);
		return all instanceof Map ? (Map<String, Object>) all : new TreeMap<>();
	}

	/** The document's fields, or null when there is no such document. */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> read(String collection, String id) throws Exception {
		Object documents = readAll().get(collection);
		return documents instanceof Map ? (Map<String, Object>) ((Map<?, ?>) documents).get(id) : null;
	}

	@SuppressWarnings("unchecked")
	synchronized void write(String collection, String id, Map<String, Object> data, boolean merge) throws Exception {
		Map<String, Object> all = readAll();
		Map<String, Object> documents = (Map<String, Object>) all.computeIfAbsent(collection, c -> new TreeMap<>());
		// Merge here is shallow: a nested map value replaces the stored one whole, while the real
		// merge also merges inside nested maps.
		Map<String, Object> fields = merge && documents.get(id) != null ? (Map<String, Object>) documents.get(id) : new TreeMap<>();
		fields.putAll(data);
		documents.put(id, fields);
		LocalJson.write(file, all);
	}
}
