/*
 * Checks the Firebase entry points against files in the app's firebase folder: database.json,
 * firestore.json and a storage tree mirrored into the downloads folder. Each test writes those
 * files, calls a static entry point and idles the main looper. It then reads the result through
 * the bridge's count and element getters or the recorded native calls. device() fixes ANDROID_ID
 * to device1, so user data is found under that document.
 */
package app.firebase;

import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.ralverex.GameTestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FirebaseBridgeTest extends GameTestBase {
	private File data;

	@Before
	public void device() {
		data = new File(app().getFilesDir(), "firebase");
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
	}

	private void database(String json) throws Exception {
		write(new File(data, "database.json"), json);
	}

	private static List<String> userData() {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < Firestore_GetUserDataCount(); i++) {
			items.add(Firestore_GetUserDataElement(i));
		}
		return items;
	}

	/**
	 * The load answers through queued main-thread work, so results are read only after idle.
	 */
	private static void loadCatalog() {
		Firestore_LoadGamesCatalog();
		idle();
	}

	@Test
	public void catalogLoadsListsDocumentAndChangedFiles() throws Exception {
		// Only the Android branch is expected to count: its one category with one game flattens to
		// category, name and link, the three elements asserted below.
		database("{\"Android\":{\"Puzzle\":{\"Jigsaw\":\"https://a\"}},\"Amazon\":{\"Other\":{}}}");
		write(new File(data, "firestore.json"), "{\"Android\":{\"device1\":{\"saved\":\"https://s\"}}}");
		write(new File(data, "storage/Android/Tex.png"), "new texture");
		write(new File(data, "storage/Android/same.bin"), "1234");
		// The test expects Tex.png to replace the differing tex.png, matched regardless of case,
		// while same.bin, four bytes long in both places, keeps its old content.
		File downloads = new File(app().getFilesDir(), "downloads");
		write(new File(downloads, "tex.png"), "old");
		write(new File(downloads, "same.bin"), "abcd");
		start();
		loadCatalog();
		assertTrue(calls().contains("nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)"));
		assertEquals(3, Firestore_GetGamesDataCount());
		assertEquals(Arrays.asList("Puzzle", "Jigsaw", "https://a"),
				Arrays.asList(Firestore_GetGamesDataElement(0), Firestore_GetGamesDataElement(1), Firestore_GetGamesDataElement(2)));
		assertEquals(Arrays.asList("saved", "https://s"), userData());
		assertEquals("new texture", read(new File(downloads, "tex.png")));
		assertEquals("abcd", read(new File(downloads, "same.bin")));
	}

	@Test
	public void catalogLoadsWhenTheEmptyFileListFinishesLast() {
		start();
		Firestore_LoadGamesCatalog();
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// After the load and the busy UI's show have run, the head is the storage listing: queue it
		// behind the database and Firestore reads.
		Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		Handler handler = head.getTarget();
		Runnable listing = head.getCallback();
		// Removing and reposting the same Runnable puts it at the tail of the queue without
		// running it.
		handler.removeCallbacks(listing);
		handler.post(listing);
		idle();
		assertTrue(calls().contains("nativeGameAppCallFunction(OnCatalogLoadedFromFirebase)"));
	}

	@Test
	public void catalogFailsWithoutNetworkOrOnAFailingStep() throws Exception {
		start();
		// Three loads, three failures: first the Firestore data is unparseable, then the database
		// is, then the network is gone; each must end in OnCatalogLoadingFailed.
		write(new File(data, "firestore.json"), "{broken");
		loadCatalog();
		write(new File(data, "firestore.json"), "{}");
		database("{broken");
		loadCatalog();
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		loadCatalog();
		assertEquals(3, calls().stream().filter("nativeGameAppCallFunction(OnCatalogLoadingFailed)"::equals).count());
		assertTrue(calls().stream().noneMatch(call -> call.contains("OnCatalogLoadedFromFirebase")));
	}

	@Test
	public void userDataIsMergedIntoTheDevicesDocument() throws Exception {
		write(new File(data, "firestore.json"), "{\"Android\":{\"device1\":{\"saved\":\"https://s\"}}}");
		start();
		// The new link is expected under the key friends, the alias GetCurrentGameAlias answers,
		// listed before the saved pair, which stays in the document.
		Firestore_SetUserData("https://mine");
		idle();
		loadCatalog();
		assertEquals(Arrays.asList("friends", "https://mine", "saved", "https://s"), userData());
	}

	@Test
	public void pricesComeFromTheDatabaseRoot() throws Exception {
		database("{\"gems\":120,\"skin\":30,\"Android\":{}}");
		// Prices are read from numeric fields at the root; an unknown id answers 0.
		Firebase_LoadF2PDatabasePrices();
		idle();
		assertTrue(calls().contains("nativeGameAppCallFunction(OnPricesLoadedFromDatabase)"));
		assertEquals(120, Firebase_GetF2PPrice("gems"));
		assertEquals(0, Firebase_GetF2PPrice("unknown"));
		assertEquals("DATABASE :: FIREBASE : URL -> https://friends-local.firebaseio.example", Firebase_GetDatabaseMessageURL());
	}

	@Test
	public void connectionMessageTellsStateAndPriceTable() throws Exception {
		// First call: network up and no database file; second: a price written and the network
		// removed. The expected texts show connection state and price table reported
		// independently, with no other native call in between.
		Firebase_RequestDatabaseMessageInfoConnection();
		idle();
		database("{\"gems\":120}");
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Firebase_RequestDatabaseMessageInfoConnection();
		idle();
		String response = "nativeGameAppCallFunctionWithString(ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE : ";
		assertEquals(Arrays.asList(response + "Connected, but the price table is empty)", response + "Not connected. The price table exist)"), calls());
	}
}
