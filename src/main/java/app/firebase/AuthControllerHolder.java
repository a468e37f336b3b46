/*
 * Supplies one shared AuthController through getController, creating it on the first call and
 * keeping it in a static field so later calls return the same object. Creation asks Instantiator
 * for the class named by the string and passes a supplier of NoOpAuthController as the second
 * argument. The no-op controller ignores every call and returns empty strings for both
 * identifiers.
 */
package app.firebase;

import android.content.Intent;

import util.Instantiator;

public class AuthControllerHolder {
	public interface AuthController {
		void onActivityResult(int requestCode, int responseCode, Intent data);

		void authenticateViaFacebook();

		void authenticateViaGoogle();

		void authenticateViaApple();

		void signOut();

		void loadWalletValue(boolean force);

		void authenticateUser();

		String getUsersUid();

		String getDeviceUdid();

		void authenticateViaMail(String email, String password);

		void updateWalletValue(int wallet, int value, int gemsSpend);
	}

	/**
	 * Null until the first getController call, which fills it.
	 */
	private static AuthController controller;


	public static AuthController getController() {
		if(controller == null) {
			controller = createController();
		}
		return controller;
	}

	private static AuthController createController() {
		return (AuthController) Instantiator.create("com.ralverex.firebase.FirebaseAuthController", AuthControllerHolder.NoOpAuthController::new);
	}

	public static class NoOpAuthController implements AuthController {
		@Override
		public void onActivityResult(int requestCode, int responseCode, Intent data) {
		}

		@Override
		public void authenticateViaFacebook() {

		}

		@Override
		public void authenticateViaGoogle() {

		}

		@Override
		public void authenticateViaApple() {

		}

		@Override
		public void signOut() {

		}

		@Override
		public void loadWalletValue(boolean force) {

		}

		@Override
		public void authenticateUser() {

		}

		@Override
		public String getUsersUid() {
			return "";
		}

		@Override
		public String getDeviceUdid() {
			return "";
		}

		@Override
		public void authenticateViaMail(String email, String password) {

		}

		@Override
		public void updateWalletValue(int wallet, int value, int gemsSpend) {

		}
	}
}
