/*
 * Tests the game's Firebase calls through BigFishNativeBridge against the Firebase stubs. Each
 * test makes a bridge call and idles so the task results arrive, then checks the user's uid or the
 * native callbacks that calls() recorded. Provider sign-ins are answered by handing the started
 * sign-in intent back as the activity's result.
 */
package com.ralverex.firebase;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.ralverex.GameTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FirebaseAuthControllerTest extends GameTestBase {
	private static final String SIGNED_IN = "nativeGameAppCallFunctionWithString(OnUserSignedInToFirebase, ";

	/** The provider's sign-in screen answers with the result that it was started with. */
	private String signInWith(Runnable entryPoint, int result) {
		entryPoint.run();
		idle();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Returning the started intent as the result data keeps its provider extra, which the
		// FirebaseAuth stub reads to choose the user.
		shadowOf(activity).receiveResult(signIn, result, signIn);
		idle();
		// Read after the answer, so after a failed sign-in this is still the earlier user's uid.
		return Firebase_GetUsersUID();
	}

	@Test
	public void mailSignInAndItsEmptyPassword() {
		Firebase_AuthenticateViaMail("friend@mail.example", "secret");
		idle();
		String uid = Firebase_GetUsersUID();
		Firebase_AuthenticateViaMail("friend@mail.example", "");
		idle();
		assertEquals(Arrays.asList(SIGNED_IN + uid + ")",
				"nativeGameAppCallFunctionWithString(OnUserSignInFailed, Given String is empty or null)"), calls());
	}

	@Test
	public void eachProviderSignsInItsOwnUser() {
		start();
		List<String> uids = new ArrayList<>();
		uids.add(signInWith(() -> Firebase_AuthenticateViaFacebook(), Activity.RESULT_OK));
		uids.add(signInWith(() -> Firebase_AuthenticateViaGoogle(), Activity.RESULT_OK));
		uids.add(signInWith(() -> Firebase_AuthenticateViaApple(), Activity.RESULT_OK));
		assertEquals(3, uids.stream().distinct().count());
		// Same provider again: the stub keeps one user per account for the run, so the uid
		// repeats.
		assertEquals(uids.get(1), signInWith(() -> Firebase_AuthenticateViaGoogle(), Activity.RESULT_OK));
		// The cancelled sign-in leaves the Google user current.
		assertEquals(uids.get(1), signInWith(() -> Firebase_AuthenticateViaApple(), Activity.RESULT_CANCELED));
		assertTrue(calls().contains("nativeGameAppCallFunctionWithString(OnUserSignInFailed, Sign-in cancelled)"));
	}

	@Test
	public void userSignInKeepsTheCurrentUserAndSignOutEndsIt() {
		assertEquals(false, Firebase_AuthenticateUser());
		idle();
		String anonymous = Firebase_GetUsersUID();
		Firebase_AuthenticateUser();
		idle();
		assertEquals(Arrays.asList(SIGNED_IN + anonymous + ")", SIGNED_IN + anonymous + ")"), calls());
		Firebase_SignOutCurrentUser();
		idle();
		// With no current user the uid reads as an empty string.
		assertEquals("", Firebase_GetUsersUID());
		Firebase_AuthenticateUser();
		idle();
		// After sign-out, the next sign-in makes a new anonymous user in the stub, so the uid
		// changes.
		assertNotEquals(anonymous, Firebase_GetUsersUID());
	}

	@Test
	public void deviceUdidIsTheAndroidId() {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device7");
		assertEquals("device7", GetDeviceUDID());
	}

	@Test
	public void walletIsWrittenAndReadBackForTheSignedInUser() {
		Firestore_GetDBWalletValue(true);
		idle();
		Firebase_AuthenticateUser();
		idle();
		Firestore_UpdateDBWalletValue(2, 150, 30);
		Firestore_GetDBWalletValue(true);
		idle();
		assertEquals("nativeGameAppCallFunctionWithString(OnWalletLoadingFailed, Not signed in)", calls().get(0));
		// Index 0 is the failed load and index 1 the sign-in. UpdateDBWalletValue(2, 150, 30)
		// comes back as wallet 2, value 150 and gemsSpend 30, with the keys in sorted order.
		assertEquals(Arrays.asList("nativeGameAppCallFunction(OnWalletSavedToFirebase)",
				"nativeGameAppCallFunctionWithString(OnWalletLoadedFromFirebase, {\"gemsSpend\":30,\"value\":150,\"wallet\":2})"),
				calls().subList(2, 4));
	}
}
