package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the Cocos2d-x engine's activity: the engine is not rebuilt. It holds a frame with
 * the engine's edit field, and the members that the game's Java code calls: R() the current
 * activity, T() the view that owns the edit field, U() the long-operation indicator, V() the
 * storage permission request, W() the frame, k() a dialog, g0() keep-screen-on and Q() the
 * keyboard choice.
 */
public class Cocos2dxActivity extends Activity {
	private static final int REQUEST_STORAGE = 0x5107;
	private static Cocos2dxActivity current;
	private final LongOperationIndicator indicator = new LongOperationIndicator();
	private final PermissionRequest permissionRequest = new PermissionRequest();
	private FrameLayout frame;
	private EditText editText;
	private boolean useFriendsKeyboard;

	/** Shows a spinner over the game while a long operation runs. */
	public static class LongOperationIndicator {
		private ProgressBar bar;

		public void d(Activity activity, ViewGroup parent, boolean visible) {
			if (bar == null) {
				bar = new ProgressBar(activity);
				parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
			bar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void c(boolean hide) {
			if (hide && bar != null) {
				bar.setVisibility(View.GONE);
			}
		}

		public boolean isShowing() {
			return bar != null && bar.getVisibility() == View.VISIBLE;
		}
	}

	public interface PermissionCallback {
		void onResult(boolean granted);
	}

	/** Asks for storage permission, then calls back with whether it was granted. */
	public class PermissionRequest {
		private PermissionCallback pending;

		public void j(PermissionCallback callback) {
			pending = callback;
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frame = new FrameLayout(this);
		editText = new EditText(this);
		frame.addView(editText);
		setContentView(frame);
		current = this;
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionCallback callback = permissionRequest.pending;
		if (requestCode == REQUEST_STORAGE && callback != null) {
			permissionRequest.pending = null;
			callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}

	public static Cocos2dxActivity R() {
		return current;
	}

	public Cocos2dxActivity T() {
		return this;
	}

	public EditText getCocos2dxEditText() {
		return editText;
	}

	public LongOperationIndicator U() {
		return indicator;
	}

	public PermissionRequest V() {
		return permissionRequest;
	}

	public ViewGroup W() {
		return frame;
	}

	public void k(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void g0(boolean keepOn) {
		if (keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void Q(boolean useFriendsKeyboard) {
		this.useFriendsKeyboard = useFriendsKeyboard;
	}

	public boolean isUseFriendsKeyboard() {
		return useFriendsKeyboard;
	}
}
