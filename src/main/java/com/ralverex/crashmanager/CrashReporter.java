/*
 * Writes each report as a new text file. Its first line is the tag, and the rest is either the
 * exception trace or the given text. Both public methods go through one synchronized writer.
 */
package com.ralverex.crashmanager;

import com.ralverex.FriendsApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import logging.Logger;

/**
 * Records crash reports as files in the app's storage (files/crash_reports), where a crash
 * service would pick them up to send.
 */
public final class CrashReporter {
	private static final Logger log = Logger.getLogger("CrashReporter");
	private static int count;

	private CrashReporter() {
	}

	/**
	 * Records an exception tagged with tag, with its stack trace, before it returns.
	 */
	public static void saveDummyException(String tag) {
		Exception exception = new Exception(tag);
		write(tag, writer -> exception.printStackTrace(writer));
	}

	public static void sendReport(String tag, String text) {
		write(tag, writer -> writer.println(text));
	}

	private interface Body {
		void writeTo(PrintWriter writer);
	}

	/**
	 * Synchronized so that the counter and file creation of two threads don't interleave. Names
	 * are the time in milliseconds plus a per-process counter, e.g. <millis>-3.txt for the third
	 * report, so two reports in one millisecond stay apart.
	 */
	private static synchronized void write(String tag, Body body) {
		File folder = new File(FriendsApplication.getContext().getFilesDir(), "crash_reports");
		// The result is ignored: if the folder can't be made, opening the file throws and the
		// report is only logged.
		folder.mkdirs();
		File record = new File(folder, System.currentTimeMillis() + "-" + (++count) + ".txt");
		try (PrintWriter writer = new PrintWriter(new FileWriter(record))) {
			writer.println(tag);
			body.writeTo(writer);
		} catch (IOException e) {
			log.error("Crash report not recorded", e);
		}
	}
}
