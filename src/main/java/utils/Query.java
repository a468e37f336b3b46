/*
 * Wraps a list for a chained lookup: each filter copies the matching items, in order, into a new
 * Query and leaves the wrapped list untouched, and firstOrNull answers null when nothing matched.
 */
package utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A small query over a list: from(list).filter(predicate).firstOrNull().
 */
public class Query<T> {
	private final List<T> items;

	private Query(List<T> items) {
		this.items = items;
	}

	public static <T> Query<T> from(List<T> items) {
		return new Query<>(items);
	}

	public Query<T> filter(Predicate<T> predicate) {
		List<T> kept = new ArrayList<>();
		for (T item : items) {
			if (predicate.test(item)) {
				kept.add(item);
			}
		}
		return new Query<>(kept);
	}

	public T firstOrNull() {
		return items.isEmpty() ? null : items.get(0);
	}
}
