package core;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Firebase stand-in: reads and writes the JSON files that hold its data. Objects
 * become sorted maps, arrays lists and whole numbers Longs, as Firebase gives them. Every app
 * keeps its data on the device, in the app's files/firebase folder: database.json (the Realtime
 * Database tree), firestore.json (collection, then document, then fields) and storage/ (the
 * Storage files).
 */
public final class LocalJson {
	private LocalJson() {
	}

	/** Where the stand-in keeps the app's data. */
	public static File dataFolder(FirebaseApp app) {
		return new File(app.getApplicationContext().getFilesDir(), "firebase");
	}

	/** The file's content, or null when there is no file. */
	public static Object read(File file) throws IOException, JSONException {
		if (!file.isFile()) {
			return null;
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return toJava(new JSONObject("{\"v\":" + text + "}").get("v"));
	}

	public static void write(File file, Map<String, Object> value) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new JSONObject(value).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Object toJava(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			Map<String, Object> map = new TreeMap<>();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		if (json instanceof Integer || json instanceof Long) {
			return ((Number) json).longValue();
		}
		return json == JSONObject.NULL ? null : json;
	}
}
