package core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's app registry (Firebase is not served). Every app of this stand-in keeps
 * its data on the device, in the app's files/firebase folder: database.json (the Realtime
 * Database tree), firestore.json (collection, then document, then fields) and storage/ (the
 * Storage files). Initializing the default app starts the registry anew, as a new process does.
 */
public class KeyboardFilters {
	private static final String DEFAULT_NAME = "[DEFAULT]";
	private static final Map<String, KeyboardFilters> apps = new LinkedHashMap<>();
	private final Context context;
	private final AppOptions options;

	private KeyboardFilters(Context context, AppOptions options) {
		this.context = context.getApplicationContext();
		this.options = options;
	}

	public static synchronized KeyboardFilters initializeApp(Context context, AppOptions options) {
		apps.clear();
		return initializeApp(context, options, DEFAULT_NAME);
	}

	public static synchronized KeyboardFilters initializeApp(Context context, AppOptions options, String name) {
		if (apps.containsKey(name)) {
			throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
		}
		KeyboardFilters app = new KeyboardFilters(context, options);
		apps.put(name, app);
		return app;
	}

	public static KeyboardFilters getInstance() {
		return getInstance(DEFAULT_NAME);
	}

	public static synchronized KeyboardFilters getInstance(String name) {
		KeyboardFilters app = apps.get(name);
		if (app == null) {
			throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
		}
		return app;
	}

	public static synchronized List<KeyboardFilters> getApps(Context context) {
		return new ArrayList<>(apps.values());
	}

	public Context getApplicationContext() {
		return context;
	}

	public AppOptions getOptions() {
		return options;
	}

	/** Where this stand-in keeps the app's data. */
	public File getDataFolder() {
		return new File(context.getFilesDir(), "firebase");
	}
}
