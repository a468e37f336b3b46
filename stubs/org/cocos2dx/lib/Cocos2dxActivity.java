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
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the Cocos2d-x engine's activity: the engine is not rebuilt. It holds a frame with
 * the engine's view, and the members that the game's Java code calls: the current activity, the
 * view that owns the edit field, the long-operation indicator, the storage permission request,
 * the frame, a dialog, keep-screen-on and the keyboard choice.
 */
public class Cocos2dxActivity extends Activity {
	private static final int REQUEST_STORAGE = 0x5107;
	private static Cocos2dxActivity current;
	private final LongOperationIndicator indicator = new LongOperationIndicator();
	private final PermissionRequest permissionRequest = new PermissionRequest();
	private FrameLayout frame;
	private Cocos2dxGLSurfaceView glSurfaceView;
	private boolean useFriendsKeyboard;

	/** Shows a spinner over the game while a long operation runs. */
	public static class LongOperationIndicator {
		private ProgressBar bar;

		public void setVisible(Activity activity, ViewGroup parent, boolean visible) {
			if (bar == null) {
				bar = new ProgressBar(activity);
				parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
			bar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void hide(boolean hide) {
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

		public void requestStoragePermission(PermissionCallback callback) {
			pending = callback;
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike the engine's activity, this loads no native library, sets no renderer and starts
		// no helper; it builds only the frame and the view.
		super.onCreate(savedInstanceState);
		frame = new FrameLayout(this);
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		frame.addView(glSurfaceView);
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

	public static Cocos2dxActivity getInstance() {
		return current;
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return glSurfaceView;
	}

	public LongOperationIndicator getLongOperationIndicator() {
		return indicator;
	}

	public PermissionRequest getPermissionRequest() {
		return permissionRequest;
	}

	public ViewGroup getFrameLayout() {
		return frame;
	}

	public void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void setKeepScreenOn(boolean keepOn) {
		if (keepOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void setUseFriendsKeyboard(boolean useFriendsKeyboard) {
		this.useFriendsKeyboard = useFriendsKeyboard;
	}

	public boolean isUseFriendsKeyboard() {
		return useFriendsKeyboard;
	}
}
