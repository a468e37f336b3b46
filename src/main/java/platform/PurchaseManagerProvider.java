package platform;

public final class PurchaseManagerProvider {
	private static final PurchaseManager manager = new PurchaseManager();

	private PurchaseManagerProvider() {
	}

	public static PurchaseManager get() {
		return manager;
	}
}
