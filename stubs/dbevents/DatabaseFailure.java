package dbevents;

/** Stand-in for Firebase's database error (Firebase is not served). */
public class DatabaseFailure {
	private final String message;

	public DatabaseFailure(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
