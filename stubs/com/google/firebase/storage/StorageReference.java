package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for a Firebase Storage location (Firebase is not served): see FirebaseStorage. */
public class StorageReference {
	private final File file;

	StorageReference(File file) {
		this.file = file;
	}

	public StorageReference child(String path) {
		return new StorageReference(new File(file, path));
	}

	/** Lists the files in this folder; an absent folder lists none. */
	public Task<ListResult> listAll() {
		return Tasks.call(() -> {
			List<StorageReference> items = new ArrayList<>();
			File[] files = file.listFiles(File::isFile);
			if (files != null) {
				Arrays.sort(files);
				for (File item : files) {
					items.add(new StorageReference(item));
				}
			}
			return new ListResult(items);
		});
	}

	public String getName() {
		return file.getName();
	}

	public Task<StorageMetadata> getMetadata() {
		return Tasks.call(() -> new StorageMetadata(existing().length()));
	}

	/** Downloads the file to destination; the result is its size in bytes. */
	public Task<Long> getFile(File destination) {
		return Tasks.call(() -> {
			Files.copy(existing().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return destination.length();
		});
	}

	/**
	 * A missing file fails with FileNotFoundException here, where Firebase fails with a
	 * StorageException.
	 */
	private File existing() throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException("Object does not exist at location: " + file.getName());
		}
		return file;
	}
}
