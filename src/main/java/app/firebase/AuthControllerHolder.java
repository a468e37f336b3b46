package app.firebase;

import android.content.Intent;

import util.Instantiator;

public class AuthControllerHolder {
	public interface AuthController {
		void onActivityResult(int requestCode, int responseCode, Intent data);

		void reset();

		void register();

		void signIn();

		void signOut();

		void setAutoSignIn(boolean enabled);

		void cancel();

		String getToken();

		String getUserState();

		void signInWithEmail(String email, String password);

		void onRequestResult(int requestCode, int requestResult, int requestData);
	}

	private static AuthController controller;


	/**
	 * Created on the first call and reused afterwards.
	 */
	public static AuthController getController() {
		if(controller == null) {
			controller = createController();
		}
		return controller;
	}

	private static AuthController createController() {
		// The no-op controller is passed as the fallback supplier for the named class.
		return (AuthController) Instantiator.create("com.ralverex.firebase.FirebaseAuthController", AuthControllerHolder.NoOpAuthController::new);
	}

	/**
	 * Every call does nothing. The getters return empty strings, not null, so callers need no null
	 * check.
	 */
	public static class NoOpAuthController implements AuthController {
		@Override
		public void onActivityResult(int requestCode, int responseCode, Intent data) {
		}

		@Override
		public void reset() {

		}

		@Override
		public void register() {

		}

		@Override
		public void signIn() {

		}

		@Override
		public void signOut() {

		}

		@Override
		public void setAutoSignIn(boolean enabled) {

		}

		@Override
		public void cancel() {

		}

		@Override
		public String getToken() {
			return "";
		}

		@Override
		public String getUserState() {
			return "";
		}

		@Override
		public void signInWithEmail(String email, String password) {

		}

		@Override
		public void onRequestResult(int requestCode, int requestResult, int requestData) {

		}
	}
}
