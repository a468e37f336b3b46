package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's helper: the engine is not rebuilt. getActivity() is the
 * engine's activity once it is up, and runOnGLThread() runs work on the thread that stands for the
 * GL thread, here the main looper.
 */
public class Cocos2dxHelper {
	public static Cocos2dxActivity getActivity() {
		return Cocos2dxActivity.getInstance();
	}

	public static void runOnGLThread(Runnable action) {
		new Handler(Looper.getMainLooper()).post(action);
	}
}
