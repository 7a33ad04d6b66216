/*
 * Walks a directory tree on its own thread, collecting paths of files whose names end in any of
 * the given extensions, and reports to a Handler. run starts the recursive scan, then posts ENDED
 * with the found list, or CANCELED if kill was called; CANCELED is posted at most once per run.
 */
package codx.unity.commons;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

public class MediaScannerThread extends Thread {

	public static final int CANCELED = 0xA55;
	public static final int ENDED = BrowseDirectory.PICK_DIRECTORY;

	private final Handler handler;
	private ArrayList<String> filesFound;
	private final String[] filter;
	private final String basePath;
	private boolean isRunning = false;
	private boolean canceledSent = false;

	public MediaScannerThread(Handler handler, String path, String filter) {
		this.handler = handler;
		this.basePath = path;
		// The filter is "|"-separated, e.g. "mp3|.WAV" gives ["mp3", ".WAV"]; each part is
		// normalized when matching.
		this.filter = filter.split("\\|");
		this.filesFound = new ArrayList<String>();
	}

	@Override
	public void run() {
		if (filter.length < 1) {
			handler.obtainMessage(ENDED, filesFound).sendToTarget();
		}
		else {
			isRunning = true;
			canceledSent = false;
			scanR(basePath);
			if (isRunning) {
				handler.obtainMessage(ENDED, filesFound).sendToTarget();
			}
			else if (!canceledSent) {
				handler.obtainMessage(CANCELED).sendToTarget();
			}
		}
	}

	private void scanR(String path) {
		String[] ls = (new File(path)).list();
		if (ls != null) {
			for (String f : ls) {
				// Checked before each entry, so a kill takes effect on the next entry at any
				// depth.
				if (!isRunning) {
					if (!canceledSent) {
						handler.obtainMessage(CANCELED).sendToTarget();
						canceledSent = true;
					}
					return;
				}

				String tmp = path + "/" + f;
				File fp = new File(tmp);
				if (fp.exists()) {
					if (fp.isDirectory()) {
						scanR(tmp);
					}
					else {
						for (String ext : filter) {
							if (ext.length() < 1)
								continue;
							// Lowercases and adds a leading dot, so "mp3" matches song.MP3 but not
							// a file named just mp3.
							ext = ext.startsWith(".") ? ext.toLowerCase() : "." + ext.toLowerCase();
							if (f.toLowerCase().endsWith(ext)) {
								filesFound.add(tmp);
								break;
							}
						}
					}
				}
			}
		}
	}

	public void kill() {
		isRunning = false;
	}


}
