/*
 * Small callback interfaces that take one value or two values.
 */
package utils;

public final class Functions {
	private Functions() {
	}

	public interface Setter<T> {
		void set(T value);
	}

	public interface Action2<A, B> {
		void call(A first, B second);
	}
}
