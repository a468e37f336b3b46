/*
 * Creates an object by class name through its no-argument constructor. It falls back to a supplier
 * when the class is absent or can't be built.
 */
package util;

import java.util.function.Supplier;

public final class Instantiator {
	private Instantiator() {
	}

	/**
	 * A new instance of the named class when it is on the class path, else the fallback's. The
	 * result is an Object, so the caller casts it to the type that both share.
	 */
	public static Object create(String className, Supplier<?> fallback) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// The fallback is also used when the constructor is private or throws.
			return fallback.get();
		}
	}
}
