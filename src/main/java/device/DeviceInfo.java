/*
 * Describes the device in one line of text for feedback, and identifies it by its Android id.
 */
package device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo {
	private DeviceInfo() {
	}

	/**
	 * Maker, model, Android release and API level in one line.
	 */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * The device's Android id; "" where the device gives none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null from the system becomes "", so callers never get null.
		return id != null ? id : "";
	}
}
