/*
 * Answers the bridge's native methods in Robolectric from static fields: each call is logged as
 * name(arguments), setConsumable adds to earlier ids rather than replacing them, and reset()
 * clears the log and every set value, so calling it between tests keeps one test's values out of
 * the next. calls() and the id getter hand out copies.
 */
package nativegame;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game (its C++ side is not rebuilt): a Robolectric shadow that answers
 * BigFishNativeBridge's native methods. It records each call with its arguments, and answers the
 * IAP ids, the consumable flags and the purchased flag from what its caller set.
 */
@Implements(BigFishNativeBridge.class)
public class ShadowNativeGame {
	private static final List<String> calls = new ArrayList<>();
	private static String[] iapIds = new String[0];
	private static final Set<String> consumables = new HashSet<>();
	private static boolean purchased;

	public static void setIapIds(String... ids) {
		iapIds = ids;
	}

	public static void setConsumable(String... ids) {
		consumables.addAll(Arrays.asList(ids));
	}

	public static void setPurchased(boolean value) {
		purchased = value;
	}

	/** Each call so far, as name(arguments). */
	public static List<String> calls() {
		return new ArrayList<>(calls);
	}

	/** Forgets the calls and the values set. */
	public static void reset() {
		calls.clear();
		iapIds = new String[0];
		consumables.clear();
		purchased = false;
	}

	private static void record(String name, Object... args) {
		StringBuilder text = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			text.append(i > 0 ? ", " : "").append(args[i]);
		}
		calls.add(text.append(')').toString());
	}

	@Implementation
	protected static boolean nativeIsPurchased() {
		record("nativeIsPurchased");
		return purchased;
	}

	@Implementation
	protected static void nativeGameAppCallFunction(String functionName) {
		record("nativeGameAppCallFunction", functionName);
	}

	@Implementation
	protected static void nativeGameAppCallFunctionWithString(String functionName, String arg) {
		record("nativeGameAppCallFunctionWithString", functionName, arg);
	}

	@Implementation
	protected static void nativeLogToConsole(String text) {
		record("nativeLogToConsole", text);
	}

	@Implementation
	protected static void nativeLogToConsoleOnly(String text) {
		record("nativeLogToConsoleOnly", text);
	}

	@Implementation
	protected static String[] nativeIAPHandlerGetAllIds() {
		record("nativeIAPHandlerGetAllIds");
		return iapIds.clone();
	}

	@Implementation
	protected static void nativeIAPHandlerConfirmId(String productId) {
		record("nativeIAPHandlerConfirmId", productId);
	}

	@Implementation
	protected static void nativeIAPHandlerOnPurchaseCallback(String productId, boolean isSuccess, String msg, String token) {
		record("nativeIAPHandlerOnPurchaseCallback", productId, isSuccess, msg, token);
	}

	@Implementation
	protected static boolean nativeIAPHandlerIsIdConsumable(String productId) {
		record("nativeIAPHandlerIsIdConsumable", productId);
		return consumables.contains(productId);
	}

	@Implementation
	protected static void nativeIAPHandlerOnInAppPurchaseManagerInited() {
		record("nativeIAPHandlerOnInAppPurchaseManagerInited");
	}

	@Implementation
	protected static void nativeOnPurchaseCompleted(String productId) {
		record("nativeOnPurchaseCompleted", productId);
	}

	@Implementation
	protected static void nativeOnPurchaseFailed(String productId) {
		record("nativeOnPurchaseFailed", productId);
	}
}
