/*
 * Tracks purchases by token from addPurchase until the game confirms them in handleEvent. Each one
 * is written to a private preferences file as JSON holding the sku, the time and an acknowledged
 * flag. The in-memory map and the file change together in save and handleEvent. start() rebuilds
 * the map from the file, and update() replays every kept purchase to the controller as already
 * owned.
 */
package tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfishreplacer.BasePurchaseController;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Query;

/**
 * Keeps each verified purchase until the game confirms that it handled it. The purchases are
 * stored in the app's preferences, so they survive a restart; start() reads them back.
 */
public class PurchaseTracker {
	/**
	 * Per BillingResponseCode, ITEM_ALREADY_OWNED: a resent purchase is a restore, not a new sale.
	 */
	private static final int CODE_ALREADY_OWNED = 7;
	private final Logger log = Logger.getLogger("PurchaseTracker");
	private final BasePurchaseController controller;
	/**
	 * Keyed by purchase token. It keeps insertion order within a run, but after start() the order
	 * is whatever the preferences return.
	 */
	private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

	public PurchaseTracker(BasePurchaseController controller) {
		this.controller = controller;
	}

	private static SharedPreferences store() {
		return FriendsApplication.getContext().getSharedPreferences("purchase_tracker", Context.MODE_PRIVATE);
	}

	public void start() {
		// Cleared first so that a second start() keeps no entry already removed from the file.
		purchases.clear();
		for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
			try {
				// Every value was written by save as a string, so the cast holds. An entry that
				// isn't valid JSON is logged and left out.
				purchases.put(entry.getKey(), new JSONObject((String) entry.getValue()));
			} catch (JSONException e) {
				log.error("Unreadable tracked purchase " + entry.getKey(), e);
			}
		}
	}

	public void addPurchase(String token, String sku, Date time) {
		try {
			// A token already kept is overwritten, and its acknowledged flag starts false again.
			save(token, new JSONObject().put("sku", sku).put("time", time.getTime()).put("acknowledged", false));
		} catch (JSONException e) {
			log.error("AddPurchase", e);
		}
	}

	public void markAcknowledged(String token) {
		// An unknown token is ignored.
		JSONObject purchase = purchases.get(token);
		if (purchase != null) {
			try {
				save(token, purchase.put("acknowledged", true));
			} catch (JSONException e) {
				log.error("MarkAcknowledged", e);
			}
		}
	}

	/**
	 * The game handled productId: the purchase with the token that it passes as details is
	 * forgotten, or else the first one of that product.
	 */
	public void handleEvent(String productId, String details) {
		// E.g. with t1 and t2, both of sku gems: details "t2" forgets t2, while details "x" with
		// productId gems forgets t1, the first in map order.
		String handled = purchases.containsKey(details) ? details : Query.from(new ArrayList<>(purchases.keySet()))
				.filter(token -> productId.equals(purchases.get(token).optString("sku")))
				.firstOrNull();
		if (handled != null) {
			purchases.remove(handled);
			store().edit().remove(handled).apply();
		}
	}

	/**
	 * Hands each purchase still kept to the game again, as a restore.
	 */
	public void update() {
		for (Map.Entry<String, JSONObject> entry : purchases.entrySet()) {
			// Purchases stay kept after this, so each call replays them again until handleEvent
			// forgets them.
			controller.afterFulfillPurchase(entry.getKey(), entry.getValue().optString("sku"), CODE_ALREADY_OWNED, true);
		}
	}

	private void save(String token, JSONObject purchase) {
		purchases.put(token, purchase);
		store().edit().putString(token, purchase.toString()).apply();
	}
}
