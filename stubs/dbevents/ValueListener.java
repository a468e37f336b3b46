package dbevents;

import com.google.firebase.database.DataSnapshot;

/** Stand-in for Firebase's value listener (Firebase is not served). */
public interface ValueListener {
	void onValue(DataSnapshot snapshot);

	void onCancelled(DatabaseFailure error);
}
