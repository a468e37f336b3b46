package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Realtime Database value (Firebase is not served): see FirebaseDatabase.
 */
public class DataSnapshot {
	private final String key;
	private final Object value;

	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	/** The children, in key order. */
	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> children = new ArrayList<>();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
			}
		}
		return children;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/** The value as that type, or null when it is absent or of another type. */
	public <T> T getValue(Class<T> type) {
		// Gives null on a type mismatch here; the real method converts where it can and otherwise
		// throws DatabaseException.
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public boolean exists() {
		return value != null;
	}
}
