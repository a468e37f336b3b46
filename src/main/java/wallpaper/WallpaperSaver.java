/*
 * Saves JPEG bytes as a new file in the public pictures folder, then passes its path and MIME type
 * to the media scanner; null or empty input and any write error return false without scanning.
 */
package wallpaper;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;

public final class WallpaperSaver {
	private static final Logger log = Logger.getLogger("WallpaperSaver");

	private WallpaperSaver() {
	}

	/**
	 * Stores the JPEG bytes as a new picture in the device's pictures and has the media scanner add
	 * it to the gallery. True when it was written.
	 */
	public static boolean saveJpg(byte[] bytes, Activity activity) {
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File picture = new File(folder, "wallpaper_" + System.currentTimeMillis() + ".jpg");
		try {
			// The mkdirs result is ignored; if the folder can't be made, opening the stream throws
			// and the save returns false.
			folder.mkdirs();
			try (FileOutputStream out = new FileOutputStream(picture)) {
				out.write(bytes);
			}
		} catch (IOException e) {
			log.error("SaveJpg", e);
			return false;
		}
		MediaScannerConnection.scanFile(activity, new String[] {picture.getPath()}, new String[] {"image/jpeg"}, null);
		return true;
	}
}
