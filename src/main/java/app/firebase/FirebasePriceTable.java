/*
 * Keeps a price map built from the children of the default Realtime Database root, and reports the
 * database state to the game through the native bridge. load does not fill prices: it tracks the
 * .info/connected flag in connectionStatus, checks whether the root holds data, and lets
 * publishStatus join both into one message. reload clears the map, fetches the root again and
 * tells the game when prices are ready.
 */
package app.firebase;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import com.google.android.gms.tasks.Task;

import utils.StringUtil;

/**
 * Manages prices loaded from the Firebase Database
 */
public class FirebasePriceTable implements PriceTableHolder.PriceTable {
	private final Logger log = Logger.getLogger("FirebaseF2PPrices");
	private final Map<String, Integer> prices = new HashMap<>();
	private String connectionStatus = "";
	private String errorMessage = "";

	@Override
	public int getPrice(String id) {
		Integer price = prices.get(id);
		// Unknown ids, and every id while a reload is still pending, are priced at 0.
		return price != null ? price : 0;
	}

	@Override
	public void load() {
		if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
			connectionStatus = "DATABASE :: FIREBASE : NO INTERNET";
			log.info(connectionStatus);
			// Nothing is posted yet, because publishStatus waits until the table check sets
			// errorMessage; the no-internet text then becomes the message prefix unless the
			// connection listener replaces it first.
			publishStatus();
		}

		FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				Object connected = snapshot.getValue();
				if (connected != null && connected instanceof Boolean) {
					if ((Boolean) connected) {
						connectionStatus = "DATABASE :: FIREBASE : Connected";
					} else {
						connectionStatus = "DATABASE :: FIREBASE : Not connected";
					}
				}
				publishStatus();
			}

			@Override
			public void onCancelled(DatabaseError error) {
				publishStatus();
			}
		});

		FirebaseDatabase.getInstance().getReference().child("/").get().addOnCompleteListener(this::onPriceTableChecked);
	}

	@Override
	public String getUrl() {
		final String url = "DATABASE :: FIREBASE : URL -> "  + FirebaseDatabase.getInstance().getReference();
		log.info(url);
		return url;
	}

	@Override
	public void reload() {
		prices.clear();
		FirebaseDatabase.getInstance().getReference().child("/").get().addOnCompleteListener(this::onPricesLoaded);
	}

	private void onPriceTableChecked(final Task<DataSnapshot> task) {
		if (!task.isSuccessful()) {
			errorMessage = ", but the price table gave an error. " + (task.getException() != null ? task.getException().getMessage() : "");
		} else if (task.getResult().exists()) {
			errorMessage = ". The price table exist";
		} else {
			errorMessage = ", but the price table is empty";
		}
		log.info(errorMessage);
		publishStatus();
	}

	private void publishStatus() {
		if (StringUtil.isNullOrEmpty(errorMessage)) {
			return;
		}
		// Example: if the listener has set Connected and the root holds data, the game receives
		// "DATABASE :: FIREBASE : Connected. The price table exist"; if there is no connection
		// status yet, the fixed verification-failed prefix is used instead.
		String message = (!StringUtil.isNullOrEmpty(connectionStatus) ? connectionStatus : "DATABASE :: FIREBASE : Verification failed. Please try again") + errorMessage;
		BigFishNativeBridge.postGameFunctionCallWithString("ResponseDatabaseMessageInfoConnection", message);
		connectionStatus = "";
		errorMessage = "";
	}

	private void onPricesLoaded(Task<DataSnapshot> task) {
		if (!task.isSuccessful()) {
			// A failed fetch leaves the map empty after reload's clear and sends no event to the
			// game.
			return;
		}

		for (DataSnapshot value : task.getResult().getChildren()) {
			String key = value.getKey();
			final Long cost = value.getValue(Long.class);
			if (cost != null) {
				// Null values are skipped, and intValue keeps only the low 32 bits of larger
				// numbers.
				prices.put(key, cost.intValue());
			}
		}

		BigFishNativeBridge.postGameFunctionCall("OnPricesLoadedFromDatabase");
	}
}
