/*
 * Builds the InputFilter array for the game's text field.
 */
package keyboard;

import android.text.InputFilter;

public final class KeyboardFilters {
	private KeyboardFilters() {
	}

	/**
	 * The filters for the game's edit field: a length limit and, when filter is set, ahead of it one
	 * that drops characters other than letters, digits, punctuation and spaces.
	 */
	public static InputFilter[] create(int limit, boolean filter) {
		InputFilter length = new InputFilter.LengthFilter(limit);
		if (!filter) {
			return new InputFilter[] {length};
		}
		InputFilter allowed = (source, start, end, dest, dstart, dend) -> {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (isAllowed(c)) {
					kept.append(c);
				}
			}
			// Null keeps the input as typed; otherwise the kept text replaces it. For "a+b", '+'
			// is a math symbol, so "ab" is returned. Emoji are dropped too, since their surrogate
			// halves are neither letters nor punctuation.
			return kept.length() == end - start ? null : kept;
		};
		// Android applies filters in array order, so the length limit counts only the characters
		// kept by the first filter.
		return new InputFilter[] {allowed, length};
	}

	private static boolean isAllowed(char c) {
		switch (Character.getType(c)) {
			case Character.CONNECTOR_PUNCTUATION:
			case Character.DASH_PUNCTUATION:
			case Character.START_PUNCTUATION:
			case Character.END_PUNCTUATION:
			case Character.INITIAL_QUOTE_PUNCTUATION:
			case Character.FINAL_QUOTE_PUNCTUATION:
			case Character.OTHER_PUNCTUATION:
			case Character.SPACE_SEPARATOR:
				return true;
			default:
				return Character.isLetterOrDigit(c);
		}
	}
}
