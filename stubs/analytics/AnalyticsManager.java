package analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics service (an outside service, not rebuilt): it records each event,
 * with its parameters, in the log under the tag "Analytics".
 */
public class AnalyticsManager {
	private static final AnalyticsManager instance = new AnalyticsManager();

	public static AnalyticsManager getInstance() {
		return instance;
	}

	public void logEvent(String name, Map<String, String> params, boolean flag) {
		Log.i("Analytics", name + " " + new TreeMap<>(params) + (flag ? " flagged" : ""));
	}

	public void logPurchase(String sku, String currency, double amount) {
		Log.i("Analytics", "purchase " + sku + " " + currency + " " + amount);
	}
}
