/*
 * Signs the player in with email, an identity provider or anonymously, and reads or merges the
 * player's wallet document, keyed by user id. Provider sign-in leaves through an activity and
 * returns in onActivityResult, which finishes the sign-in with the returned intent. Email,
 * anonymous and provider paths all end in onSignIn. Every result reaches the game as a named call
 * through BigFishNativeBridge, and this class keeps no state beyond what FirebaseAuth holds.
 */
package com.ralverex.firebase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.firebase.AuthControllerHolder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * Sign-in with Firebase Authentication, and the signed-in user's wallet in the Firestore
 * collection "Wallets". Each outcome reaches the game as an event.
 */
public class FirebaseAuthController implements AuthControllerHolder.AuthController {
	/**
	 * onActivityResult uses this request code to pick out sign-in results from all the others the
	 * activity receives.
	 */
	private static final int REQUEST_SIGN_IN = 0x5167;
	private final Logger log = Logger.getLogger("FirebaseAuthController");

	private static FirebaseAuth auth() {
		return FirebaseAuth.getInstance();
	}

	@Override
	public void authenticateViaMail(String email, String password) {
		auth().signInWithEmailAndPassword(email, password).addOnCompleteListener(this::onSignIn);
	}

	@Override
	public void authenticateViaFacebook() {
		startProviderSignIn("facebook.com");
	}

	@Override
	public void authenticateViaGoogle() {
		startProviderSignIn("google.com");
	}

	@Override
	public void authenticateViaApple() {
		startProviderSignIn("apple.com");
	}

	/**
	 * The provider's sign-in runs as an activity; its result arrives in onActivityResult.
	 */
	private void startProviderSignIn(String providerId) {
		try {
			// Needs the engine's activity to be running. The result arrives at that activity and
			// reaches this class only when the activity passes it to onActivityResult.
			Cocos2dxActivity.getInstance().startActivityForResult(auth().getSignInIntent(providerId), REQUEST_SIGN_IN);
		} catch (ActivityNotFoundException e) {
			log.error("No sign-in for " + providerId, e);
			BigFishNativeBridge.postGameFunctionCallWithString("OnUserSignInFailed", e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		if (requestCode != REQUEST_SIGN_IN) {
			return;
		}
		// Any result other than RESULT_OK, including RESULT_CANCELED when the user backs out, is
		// reported as a cancelled sign-in.
		if (responseCode == Activity.RESULT_OK) {
			auth().signInWithIntent(data).addOnCompleteListener(this::onSignIn);
		} else {
			BigFishNativeBridge.postGameFunctionCallWithString("OnUserSignInFailed", "Sign-in cancelled");
		}
	}

	/**
	 * The current user, or else a new anonymous one.
	 */
	@Override
	public void authenticateUser() {
		// A user who is already signed in is reported at once, with no network call.
		FirebaseUser user = auth().getCurrentUser();
		if (user != null) {
			BigFishNativeBridge.postGameFunctionCallWithString("OnUserSignedInToFirebase", user.getUid());
		} else {
			auth().signInAnonymously().addOnCompleteListener(this::onSignIn);
		}
	}

	private void onSignIn(Task<FirebaseUser> task) {
		if (task.isSuccessful()) {
			BigFishNativeBridge.postGameFunctionCallWithString("OnUserSignedInToFirebase", task.getResult().getUid());
		} else {
			log.warn("Sign-in failed: " + task.getException());
			// String.valueOf turns a null message into "null", so the game always gets a string.
			BigFishNativeBridge.postGameFunctionCallWithString("OnUserSignInFailed", String.valueOf(task.getException().getMessage()));
		}
	}

	@Override
	public void signOut() {
		auth().signOut();
		// Sent right after signing out, without waiting on any task.
		BigFishNativeBridge.postGameFunctionCall("OnUserSignedOutFromFirebase");
	}

	@Override
	public String getUsersUid() {
		FirebaseUser user = auth().getCurrentUser();
		// Gives "" when no one is signed in.
		return user != null ? user.getUid() : "";
	}

	@Override
	public String getDeviceUdid() {
		return DeviceInfo.getDeviceId(FriendsApplication.getContext());
	}

	private static DocumentReference walletOf(FirebaseUser user) {
		// One document per user, named by the uid, in the default app's Firestore.
		return FirebaseFirestore.getInstance(FirebaseApp.getInstance()).collection("Wallets").document(user.getUid());
	}

	/**
	 * Reads the wallet document; force reads it from the server, not a cached copy. The game gets
	 * its fields as JSON, "{}" when there is none yet.
	 */
	@Override
	public void loadWalletValue(boolean force) {
		FirebaseUser user = auth().getCurrentUser();
		if (user == null) {
			BigFishNativeBridge.postGameFunctionCallWithString("OnWalletLoadingFailed", "Not signed in");
			return;
		}
		// Source.DEFAULT may answer from the local cache when the server can't be reached, while
		// Source.SERVER fails instead.
		walletOf(user).get(force ? Source.SERVER : Source.DEFAULT).addOnCompleteListener(task -> onWalletLoaded(task));
	}

	private void onWalletLoaded(Task<DocumentSnapshot> task) {
		if (!task.isSuccessful()) {
			BigFishNativeBridge.postGameFunctionCallWithString("OnWalletLoadingFailed", String.valueOf(task.getException()));
			return;
		}
		DocumentSnapshot doc = task.getResult();
		// The document's field map becomes one JSON object, e.g. wallet 1, value 50 and gemsSpend
		// 5 give {"wallet":1,"value":50,"gemsSpend":5}, with keys in any order.
		String fields = doc.exists() ? new JSONObject(doc.getData()).toString() : "{}";
		BigFishNativeBridge.postGameFunctionCallWithString("OnWalletLoadedFromFirebase", fields);
	}

	@Override
	public void updateWalletValue(int wallet, int value, int gemsSpend) {
		FirebaseUser user = auth().getCurrentUser();
		if (user == null) {
			BigFishNativeBridge.postGameFunctionCallWithString("OnWalletSavingFailed", "Not signed in");
			return;
		}
		Map<String, Object> fields = new HashMap<>();
		fields.put("wallet", wallet);
		fields.put("value", value);
		fields.put("gemsSpend", gemsSpend);
		// merge() writes only these three fields and keeps any others already in the document. It
		// also creates the document when it is missing.
		walletOf(user).set(fields, SetOptions.merge()).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				BigFishNativeBridge.postGameFunctionCall("OnWalletSavedToFirebase");
			} else {
				BigFishNativeBridge.postGameFunctionCallWithString("OnWalletSavingFailed", String.valueOf(task.getException()));
			}
		});
	}
}
