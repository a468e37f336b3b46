/*
 * Loads the catalog for the current build flavor through a second Firebase app named "Catalog",
 * which is built from platform config values. refresh starts three asynchronous jobs: it mirrors
 * the flavor's Storage folder into the app's downloads directory, reads the matching Realtime
 * Database node into items, and reads this device's Firestore document into firestoreItems.
 * pendingCount tracks unfinished steps: each step is counted before it starts and uncounted in its
 * callback. finishLoad reports failure on any error and success when the count returns to zero.
 * setUserData separately merges the current game's url into the same device document.
 */
package app.firebase;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tasks.Task;

import platform.PlatformManager;

import logging.Logger;

import device.DeviceInfo;
import utils.Functions;

/**
 * Reads the catalog lists and files from Firebase
 */
public class FirestoreCatalog implements CatalogHolder.Catalog {
	private final Logger log = Logger.getLogger("FirestoreCatalog");
	private final List<String> items = new ArrayList<>();
	private final List<String> firestoreItems = new ArrayList<>();
	/**
	 * The build flavor picks the Storage folder, the database node and the Firestore collection
	 * name.
	 */
	final String storagePath = FriendsApplication.isAmazonBuild() ? "/Amazon/" : "/Android/";
	final String platformName = FriendsApplication.isAmazonBuild() ? "Amazon" : "Android";

	/**
	 * Counts steps that have started but not finished; refresh resets it to 0, and it is parked at
	 * Integer.MIN_VALUE once an outcome has been reported.
	 */
	private int pendingCount = 0;

	@Override
	public void refresh() {
		if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
			log.warn("No internet");
			BigFishNativeBridge.postGameFunctionCall("OnCatalogLoadingFailed");
			return;
		}

		FriendsApplication context = FriendsApplication.getInstance();

		initFirebase();
		FirebaseApp app = FirebaseApp.getInstance("Catalog");
		FirebaseDatabase database = FirebaseDatabase.getInstance(app);
		FirebaseFirestore firestore = FirebaseFirestore.getInstance(app);

		DatabaseReference rootRef = database.getReference();
		BigFishNativeBridge.ShowLongOperationUI();
		// Worked count with two remote files: the listing, database and Firestore steps make 3.
		// The listing adds one per file and closes itself, giving 4. Each file closes once it is
		// checked or downloaded, and the two reads close their own steps, so the count reaches 0
		// and success is reported.
		pendingCount = 0;

		// download the platform's files
		downloadFiles();

		// Load the item list from the database
		incrementPending();
		rootRef.child(storagePath).get().addOnCompleteListener(task -> onDatabaseItems(task));

		// Load the device's document from Firestore
		incrementPending();
		String devId = DeviceInfo.getDeviceId(context);
		firestore.collection(platformName).document(devId).get().addOnCompleteListener(task -> onFirestoreItems(task));
	}

	@Override
	public String getItemName(int index) {
		return items.get(index);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getFirestoreCount() {
		return firestoreItems.size();
	}

	@Override
	public String getFirestoreItem(int index) {
		return firestoreItems.get(index);
	}

	private void onLoadComplete() {
		finishLoad(false);
	}

	private void finishLoad(boolean calledFromError) {
		decrementPending();
		if (pendingCount == 0 && !calledFromError) {
			// Parked far below zero so that later successful callbacks cannot bring the count back
			// to zero and report success a second time.
			pendingCount = Integer.MIN_VALUE;
			BigFishNativeBridge.HideLongOperationUI();
			BigFishNativeBridge.postGameFunctionCall("OnCatalogLoadedFromFirebase");
		} else if (calledFromError) {
			pendingCount = Integer.MIN_VALUE;
			BigFishNativeBridge.HideLongOperationUI();
			log.warn("Some errors when loading; using offline version");
			BigFishNativeBridge.postGameFunctionCall("OnCatalogLoadingFailed");
		}
	}

	private void decrementPending() {
		pendingCount--;
	}

	private void incrementPending() {
		pendingCount++;
	}

	private void onDatabaseItems(final Task<DataSnapshot> task) {
		if (!checkResult(task, "databaseref child")) {
			finishLoad(true);
			return;
		}

		items.clear();
		for (DataSnapshot category : task.getResult().getChildren()) {
			items.add(category.getKey());
			// Layout example: a category node "games" holding {"a": "u1"} adds "games", "a", "u1",
			// so category keys and name-url pairs share one flat list.
			Map<String, String> nameUrls = (Map<String, String>) category.getValue();
			for (String name : nameUrls.keySet()) {
				String url = nameUrls.get(name);
				items.add(name);
				items.add(url);
			}
		}

		onLoadComplete();
	}

	private void onFirestoreItems(final Task<DocumentSnapshot> task) {
		if (!checkResult(task, "")) {
			finishLoad(true);
			return;
		}

		DocumentSnapshot doc = task.getResult();
		firestoreItems.clear();
		// A missing document leaves firestoreItems empty but still counts as a completed step.
		if (doc.exists()) {
			Map<String, Object> data = doc.getData();
			// Each field adds its name followed by its value, cast to String.
			for (String platform : data.keySet()) {
				firestoreItems.add(platform);
				String gameUrl = (String) data.get(platform);
				firestoreItems.add(gameUrl);
			}
		}

		onLoadComplete();
	}

	public static void initFirebase() {
		FriendsApplication context = FriendsApplication.getInstance();

		final List<?> apps = FirebaseApp.getApps(context);
		// Initialization is skipped once two or more apps are registered, so repeated refresh or
		// setUserData calls do not create the named app again.
		if (apps.size() < 2) {
			final FirebaseOptions options = buildFirebaseOptions();
			FirebaseApp.initializeApp(context, options, "Catalog");
		}
	}

	public static FirebaseOptions buildFirebaseOptions() {
		final FirebaseConfig config = new FirebaseConfig();
		// Maps each config key to its setter, so every setting is read from the platform manager
		// by name.
		final Map<String, Functions.Setter<String>> bindings = new HashMap<String, Functions.Setter<String>>() {
			{
				put("Firebase_ApplicationId", config::setApplicationId);
				put("Firebase_GcmSenderId", config::setGcmSenderId);
				put("Firebase_ApiKey", config::setApiKey);
				put("Firebase_ProjectId", config::setProjectId);
				put("Firebase_DatabaseUrl", config::setDatabaseUrl);
				put("Firebase_StorageBucket", config::setStorageBucket);
			}
		};
		final PlatformManager platformManager = BigFishNativeBridge.getPlatformManager();
		for (String key : bindings.keySet()) {
			final String value = platformManager.getConfigValue(key);
			bindings.get(key).set(value);
		}

		return new FirebaseOptions.Builder()
				.setApplicationId(config.applicationId)
				.setGcmSenderId(config.gcmSenderId)
				.setApiKey(config.apiKey)
				.setProjectId(config.projectId)
				.setDatabaseUrl(config.databaseUrl)
				.setStorageBucket(config.storageBucket)
				.build();
	}

	/**
	 * Logs the label followed by the exception text, or by nothing when the task has no exception,
	 * and returns whether the caller should continue.
	 */
	private <T> boolean checkResult(final Task<T> task, String errorText) {
		if (!task.isSuccessful()) {
			Exception err = task.getException();
			String errText = err != null ? err.toString() : "";
			log.error(errorText + " - " + errText);
			return false;
		}
		return true;
	}

	private void downloadFiles() {
		FirebaseStorage store = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog"));
		StorageReference dirRef = store.getReference().child(storagePath);
		File parent = FriendsApplication.getInstance().getFilesDir();
		File dest = new File(parent, "downloads");
		// Files are saved in a downloads folder under the app's internal files directory, which is
		// created on first use.
		if (!dest.exists()) dest.mkdirs();
		// This count is for the listing step itself; onFileList closes it after counting the
		// files.
		incrementPending();

		dirRef.listAll().addOnCompleteListener(task -> onFileList(dest, task));
	}

	private void onFileList(File dest, final Task<ListResult> task) {
		if (!checkResult(task, "Downloading list error")) {
			finishLoad(true);
			return;
		}

		ListResult list = task.getResult();
		if (list == null) {
			log.error("Downloading list error - result = null");
			finishLoad(true);
			return;
		}

		for (StorageReference entry : list.getItems()) {
			String fileName = entry.getName().toLowerCase();
			final File texFile = new File(dest, fileName);
			// Counted before the metadata request starts and closed by the onLoadComplete at the
			// end of onFileMetadata.
			incrementPending();

			entry.getMetadata().addOnCompleteListener(innerTask -> onFileMetadata(fileName, texFile, entry, innerTask));
		}
		// The listing's own step ends once its files are counted, so an empty listing that
		// finishes last still completes the load.
		onLoadComplete();
	}

	private void onFileMetadata(String fileName, File texFile, StorageReference entry, final Task<StorageMetadata> innerTask) {
		if (!checkResult(innerTask, "Metadata error: " + fileName)) {
			finishLoad(true);
		} else {
			// A file that is not on disk yet counts as 0 bytes, and only a size mismatch triggers
			// a download. For example, 1200 local bytes against 1500 remote bytes starts a
			// download, while equal sizes do not, so a remote empty file with no local copy is
			// never fetched.
			long fileSize = 0;
			if (texFile.exists()) {
				fileSize = texFile.length();
			}

			if (fileSize != innerTask.getResult().getSizeBytes()) {
				// The download gets its own count, closed in onFileDownloaded, while the call at
				// the end closes the metadata step.
				incrementPending();
				entry.getFile(texFile).addOnCompleteListener(downloadTask -> onFileDownloaded(fileName, downloadTask));
			} else {
				// In the matching case a step is added and closed at once, which leaves the
				// closing call below to end the metadata step.
				incrementPending();
				onLoadComplete();
			}
		}
		onLoadComplete();
	}

	private void onFileDownloaded(String fileName, final Task<?> downloadTask) {
		if (!checkResult(downloadTask, "Downloading item error: " + fileName)) {
			finishLoad(true);
		} else {
			onLoadComplete();
		}
	}

	@Override
	public void setUserData(String url) {
		FriendsApplication context = FriendsApplication.getInstance();

		initFirebase();
		FirebaseApp app = FirebaseApp.getInstance("Catalog");
		FirebaseFirestore firestore = FirebaseFirestore.getInstance(app);
		String devId = DeviceInfo.getDeviceId(context);
		final String gameName = BigFishNativeBridge.GetCurrentGameAlias();
		DocumentReference deviceRef = firestore.collection(platformName).document(devId);

		// The device document is read first and written in onDocumentReference; a failed read is
		// only logged and nothing is written.
		deviceRef.get().addOnCompleteListener(task -> onDocumentReference(firestore, devId, deviceRef, gameName, url, task));
	}

	private void onDocumentReference(FirebaseFirestore firestore, String devId, DocumentReference deviceRef, final String gameName, String url, final Task<DocumentSnapshot> task) {
		if (!checkResult(task, "GetDocumentReference")) {
			return;
		}

		DocumentSnapshot doc = task.getResult();
		if (doc != null && !doc.exists()) {
			firestore.collection(platformName).document(devId);
		}

		// Merging a one-field map writes only this game's entry, which keeps other games' fields
		// and creates the document if it is missing.
		Map<String, Object> data = Collections.singletonMap(gameName, url);
		deviceRef.set(data, SetOptions.merge()).addOnCompleteListener(this::onUploadDone);
	}

	private void onUploadDone(final Task<?> task) {
		// Upload results reach only the log, and the game is not notified either way.
		if (!checkResult(task, "Uploading error")) {
			return;
		}

		log.info("Document successfully written!");
	}
}
