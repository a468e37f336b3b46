/*
 * Hands out one shared PriceTable, created as a FirebasePriceTable on the first getInstance call
 * and reused after that.
 */
package app.firebase;

public class PriceTableHolder {
  public interface PriceTable {
    int getPrice(String id);
    void load();
		String getUrl();
		void reload();
	}

  private static PriceTable instance;

  public static PriceTable getInstance() {
    if (instance == null) {
      instance = new FirebasePriceTable();
    }
    return instance;
  }
}
