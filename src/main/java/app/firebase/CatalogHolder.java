/*
 * Hands out one shared Catalog, created as a FirestoreCatalog on the first getInstance call and
 * kept in a static field after that.
 */
package app.firebase;

public class CatalogHolder {
	public interface Catalog {
		void refresh();

		void setUserData(String url);

		String getFirestoreItem(int index);

		int getFirestoreCount();

		String getItemName(int index);

		int getItemCount();
	}

	private static Catalog instance;

	public static Catalog getInstance() {
		if (instance == null) {
			instance = new FirestoreCatalog();
		}
		return instance;
	}

}
