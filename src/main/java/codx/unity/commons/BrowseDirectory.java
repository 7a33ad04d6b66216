/*
 * Shows a full-screen list of subdirectories, starting at external storage, and returns the chosen
 * directory to the calling activity. onCreate builds the list and a button row, then refresh fills
 * the list from currentPath; cd moves currentPath and calls refresh again. OK returns currentPath
 * under the "path" extra with RESULT_OK, while the "<-" button returns RESULT_CANCELED.
 */
package codx.unity.commons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class BrowseDirectory extends Activity {

	public static final int PICK_DIRECTORY = 0x80085;

	/**
	 * Root of browsing: cd never climbs above it via "..", and refresh offers no ".." entry while
	 * the list is at it.
	 */
	private final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Directory currently listed and the one OK returns; set to basePath in onCreate.
	 */
	private String currentPath = "";

	LinearLayout layout;
	LinearLayout buttonsRow;
	ListView list;
	Button cancel;
	Button ok;

	private FilenameFilter filterDirectories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps only entries that are directories, so plain files never appear in the list.
		filterDirectories = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return (new File(dir.getAbsolutePath() + "/" + filename)).isDirectory();
			}
		};

		currentPath = basePath;

		layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		list = new ListView(this);
		// Weight 1 lets the list take the leftover height, which keeps the button row at the
		// bottom of the screen.
		list.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		// The list must exist before this call, because refresh sets its adapter.
		refresh();

		ok = new Button(this);
		cancel = new Button(this);

		ok.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				returnToParent(currentPath);
			}
		});

		cancel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		cancel.setText("<-");
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				returnToParent(null);
			}
		});

		buttonsRow = new LinearLayout(this);
		buttonsRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonsRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonsRow.setGravity(Gravity.RIGHT);
		buttonsRow.addView(cancel);
		buttonsRow.addView(ok);

		// getExtras returns null when the intent carries no extras; the exception that follows is
		// swallowed, so the screen simply has no title.
		try {
			String title = getIntent().getExtras().getString("title");
			if (title != null && title.length() > 0) {
				TextView txtTitle = new TextView(this);
				txtTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				txtTitle.setText(title);
				txtTitle.setBackgroundColor(Color.DKGRAY);
				txtTitle.setTextSize(18.0f);
				txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				txtTitle.setGravity(Gravity.CENTER);
				txtTitle.setPadding(5, 5, 5, 5);
				layout.addView(txtTitle);
			}
		} catch (Exception ex) {
		}

		layout.addView(list);
		layout.addView(buttonsRow);

		setContentView(layout);

		try {
			// Hides the title bar, through the action bar on newer platforms and a window feature
			// on older ones; any failure is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().hide();
			}
			else {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
		catch (Exception x) {
		}
	}

	/**
	 * Resolves path as absolute, as "..", or relative to currentPath, and switches only if the
	 * target exists. With basePath /sdcard and currentPath /sdcard/DCIM, ".." gives /sdcard, while
	 * at /sdcard it stays put. The list is refreshed in every case.
	 */
	public void cd(String path, boolean absolute) {
		String tmp;
		if (absolute) {
			tmp = path;
		} else if (path.equals("..")) {
			if (currentPath.startsWith(basePath) && currentPath.length() > basePath.length()) {
				tmp = currentPath.substring(0, currentPath.lastIndexOf('/'));
			} else {
				tmp = currentPath;
			}
		} else {
			tmp = currentPath + "/" + path;
		}
		if ((new File(tmp)).exists()) {
			currentPath = tmp;
		}
		refresh();
	}

	private void refresh() {
		String[] elements = new File(currentPath).list(filterDirectories);
		// Unreadable directories list as null
		if (elements == null) {
			elements = new String[0];
		}
		// Case-insensitive so "music" and "Music" sort next to each other.
		Arrays.sort(elements, String.CASE_INSENSITIVE_ORDER);
		if (!currentPath.equals(basePath) && currentPath.length() > basePath.length()) // Root can't go back
		{
			// Puts ".." first so the way up stays at the top of the sorted list.
			String[] parents = new String[]{".."};
			String[] tmp = new String[elements.length + 1];
			System.arraycopy(parents, 0, tmp, 0, parents.length);
			System.arraycopy(elements, 0, tmp, parents.length, elements.length);
			elements = tmp;
		}
		list.setAdapter(new lsAdapter(this, this, elements));
	}

	/**
	 * A non-null path means success and goes back as the "path" extra; null means cancel. The
	 * activity finishes either way.
	 */
	private void returnToParent(String path) {
		if (path != null) {
			Intent ret = new Intent();
			ret.putExtra("path", path);
			setResult(Activity.RESULT_OK, ret);
		}
		else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

}
