/*
 * Runs the game engine's activity and hands each lifecycle step to one PurchaseController, which
 * is created in onCreate, so the controller's state follows the activity's. Activity results go
 * both to that controller and to the auth controller that AuthControllerHolder holds.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

import app.firebase.AuthControllerHolder;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfishreplacer.PurchaseController;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's activity: the engine, with the purchase module that it registers and drives.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Null until onCreate runs; every later callback relies on it being set there.
	 */
	private PurchaseController purchaseController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The store is registered on the new controller before the controller's onCreate sees the
		// saved state.
		purchaseController = new PurchaseController();
		purchaseController.registerStore();
		purchaseController.onCreate(savedInstanceState);
		if (Cocos2dxHelper.getActivity() != null) {
			BigFishNativeBridge.flushPendingLogs();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		purchaseController.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		purchaseController.onResume();
	}

	@Override
	protected void onPause() {
		// Teardown calls the controller before super, which reverses the start-up order where
		// super comes first.
		purchaseController.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		purchaseController.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		purchaseController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		purchaseController.onActivityResult(requestCode, resultCode, data);
		// Both handlers see every result, so each must ignore request codes that aren't its own,
		// as FirebaseAuthController does with REQUEST_SIGN_IN.
		AuthControllerHolder.getController().onActivityResult(requestCode, resultCode, data);
	}
}
