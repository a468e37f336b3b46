package com.google.firebase.auth;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt. An email and
 * password sign in the user of that email (an empty field fails, as the real service refuses
 * it); a provider's sign-in intent, handed back as the activity's result, signs in the user of
 * that provider; an anonymous sign-in makes a new user. Users keep their uid for the run.
 */
public class FirebaseAuth {
	private static final String ACTION_SIGN_IN = "com.google.firebase.auth.SIGN_IN";
	private static final String EXTRA_PROVIDER = "provider";
	private static FirebaseApp instanceApp;
	private static FirebaseAuth instance;
	private final Map<String, FirebaseUser> users = new HashMap<>();
	private FirebaseUser currentUser;

	/** The default app's: a new default app starts with no user. */
	public static synchronized FirebaseAuth getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (instanceApp != app) {
			instanceApp = app;
			instance = new FirebaseAuth();
		}
		return instance;
	}

	public FirebaseUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * The real method's task gives an AuthResult, and the real method throws at once on an empty
	 * field; this one fails the task instead.
	 */
	public Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
		return Tasks.call(() -> {
			if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
				throw new IllegalArgumentException("Given String is empty or null");
			}
			return signIn("password:" + email);
		});
	}

	public Task<FirebaseUser> signInAnonymously() {
		return Tasks.call(() -> signIn("anonymous:" + UUID.randomUUID()));
	}

	/** The intent that starts the provider's sign-in. */
	public Intent getSignInIntent(String providerId) {
		return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_PROVIDER, providerId);
	}

	/** Signs in with the result data of the provider's sign-in. */
	public Task<FirebaseUser> signInWithIntent(Intent data) {
		return Tasks.call(() -> {
			String provider = data != null ? data.getStringExtra(EXTRA_PROVIDER) : null;
			if (provider == null) {
				throw new IllegalArgumentException("No sign-in result");
			}
			return signIn(provider);
		});
	}

	public void signOut() {
		currentUser = null;
	}

	private synchronized FirebaseUser signIn(String account) {
		currentUser = users.computeIfAbsent(account, a -> new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
		return currentUser;
	}
}
