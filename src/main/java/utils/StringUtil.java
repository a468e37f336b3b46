/*
 * Static text helpers: a null-or-empty test, small mutable HashMaps built from one or two pairs, a
 * check that every code point can be shown, and NFC composition.
 */
package utils;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static Map<String, String> singleEntryMap(String key, String value) {
		Map<String, String> map = new HashMap<>();
		map.put(key, value);
		return map;
	}

	public static Map<String, String> twoEntryMap(String key1, String value1, String key2, String value2) {
		// Starts from singleEntryMap, so if key2 equals key1 the map ends with a single entry
		// holding value2.
		Map<String, String> map = singleEntryMap(key1, value1);
		map.put(key2, value2);
		return map;
	}

	/**
	 * False when a character can't be shown: an undefined code point or the replacement character.
	 */
	public static boolean isDisplayable(String text) {
		// Works per code point, so a surrogate pair is judged as one character.
		return text.codePoints().allMatch(c -> Character.isDefined(c) && c != '\uFFFD');
	}

	/**
	 * The composed (NFC) form, so a letter and its combining accent become one character.
	 */
	public static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFC);
	}
}
