/*
 * Holds the one PlatformManager, created when this class is first used.
 */
package platform;

public final class PlatformManagerProvider {
	private static final PlatformManager manager = new PlatformManager();

	private PlatformManagerProvider() {
	}

	public static PlatformManager get() {
		return manager;
	}
}
