package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's helper: the engine is not rebuilt. g() is the engine's
 * activity once it is up, and z() runs work on the thread that stands for the GL thread, here the
 * main looper.
 */
public class Cocos2dxHelper {
	public static Cocos2dxActivity g() {
		return Cocos2dxActivity.R();
	}

	public static void z(Runnable action) {
		new Handler(Looper.getMainLooper()).post(action);
	}
}
