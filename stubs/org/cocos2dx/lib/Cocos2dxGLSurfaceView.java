package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's GL view: the engine is not rebuilt. It holds the engine's
 * edit field.
 */
public class Cocos2dxGLSurfaceView extends FrameLayout {
	private final EditText editText;

	public Cocos2dxGLSurfaceView(Context context) {
		// This view is a plain FrameLayout, not the engine's GLSurfaceView, so nothing renders.
		super(context);
		editText = new EditText(context);
		addView(editText);
	}

	public EditText getCocos2dxEditText() {
		return editText;
	}
}
