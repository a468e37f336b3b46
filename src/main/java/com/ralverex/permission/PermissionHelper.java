/*
 * Tells whether the activity holds WRITE_EXTERNAL_STORAGE, without asking the user for it.
 */
package com.ralverex.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public final class PermissionHelper {
	private PermissionHelper() {
	}

	public static boolean hasStoragePermission(Activity activity) {
		return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
