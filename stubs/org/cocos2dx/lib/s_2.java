package org.cocos2dx.lib;

import com.ralverex.R;

/**
 * Stand-in for the engine library's string ids: the engine is not rebuilt. Each field holds the
 * id of the app's own string resource.
 */
public final class s_2 {
	public static final int a = R.string.wallpaper_failed_title;
	public static final int c = R.string.wallpaper_saved_title;
	public static final int e = R.string.wallpaper_saved_message;
	public static final int f = R.string.wallpaper_failed_message;
}
