/*
 * Runs each feature of OverriddenPlayer under Robolectric and checks what reaches the game through
 * the Unity log tag. Before every test, the launcher intent is resolved and checked to name
 * OverriddenPlayer, the activity is driven to resumed, and a fake media store provider is
 * registered. Each test calls a player method and then plays the part of the system: it answers
 * started activities with answer(), runs posted work with idle(), or drives BrowseDirectory
 * itself. It then reads the received messages with unity(). The later tests cover the edge cases:
 * browsing limits, empty filters, killed scans, each failure string and the default texts.
 */
package codx.unity.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Each job of shared/JOBS.md, run on the OverriddenPlayer that the manifest's launcher intent starts. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Kept so that tests can pause and resume the activity, which the camera and location jobs
	 * must react to.
	 */
	ActivityController<OverriddenPlayer> controller;
	OverriddenPlayer player;
	/**
	 * Robolectric's external storage root; files are created below it, and the paths the player
	 * reports are expected to start with it.
	 */
	final String base = Environment.getExternalStorageDirectory().getAbsolutePath();

	@Before
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("codx.unity.commons");
		assertEquals(OverriddenPlayer.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(OverriddenPlayer.class, launch).setup();
		player = controller.get();
		// Registered under the media store authority, so the player's resolver calls and queries
		// on media URIs reach this fake.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** The device's media store: scans a file into a content URI, and gives each URI a file path. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the method name and extras and returns a file URI ending in the argument's
		 * hashCode, so the same path always maps to the same URI; the number may be negative.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + arg.hashCode()));
			return out;
		}
		/**
		 * Always returns exactly one row with one value, so the projection must name exactly one
		 * column; the URI's last segment n becomes /sdcard/DCIM/clipn.mp4, e.g. .../video/media/7
		 * gives /sdcard/DCIM/clip7.mp4.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(projection);
			row.addRow(new Object[] { "/sdcard/DCIM/clip" + uri.getLastPathSegment() + ".mp4" });
			return row;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** What the game received, as "gameObject.method(message)". */
	static List<String> unity() {
		List<String> received = new ArrayList<String>();
		// Returns every message logged so far in the current test, oldest first, not just the new
		// ones.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			received.add(item.msg);
		}
		return received;
	}

	static void idle() {
		// Runs the tasks already posted to the main looper, so work that the player hands to the
		// UI thread has happened before the test reads its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Feeds the result of the activity that the job started back to the player. */
	IntentForResult answer(int resultCode, Intent data) {
		// Takes the oldest unanswered activity started for result, so several pending jobs are
		// answered in the order they were started; if none was started, reading started.intent
		// throws NullPointerException.
		IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
		shadowOf(player).receiveResult(started.intent, resultCode, data);
		return started;
	}

	@Test
	public void startSetsExternalDataPath() {
		assertEquals(base, player.externalDataPath);
	}

	@Test
	public void openFileReturnsThePickedPath() throws Exception {
		File picked = new File(base, "level.txt");
		// The file must exist; eachResultBranchSendsItsString shows that a picked path with no
		// file behind it sends null instead.
		assertTrue(picked.createNewFile());
		player.openFile("Loader", "OnFile");
		IntentForResult started = answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		assertEquals("file/*", started.intent.getType());
		assertEquals(Arrays.asList("Loader.OnFile(" + picked.getPath() + ")"), unity());
	}

	@Test
	public void openDirectoryReturnsTheChosenDirectory() {
		assertTrue(new File(base, "Saves/slot1").mkdirs());
		player.openDirectory("Browser", "OnDir", "Pick a folder");
		IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
		// Robolectric does not launch the requested activity, so the test builds BrowseDirectory
		// from the same intent; with a title given, the layout's first child is a TextView that
		// holds it.
		BrowseDirectory browse = Robolectric.buildActivity(BrowseDirectory.class, started.intent).setup().get();
		assertEquals("Pick a folder", ((TextView) browse.layout.getChildAt(0)).getText().toString());

		tap(browse.list, "Saves");
		tap(browse.list, "slot1");
		// OK finishes the browser with its current directory as the result, which the test then
		// hands back to the player itself.
		browse.ok.performClick();
		assertTrue(browse.isFinishing());
		shadowOf(player).receiveResult(started.intent, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
		assertEquals(Arrays.asList("Browser.OnDir(" + base + "/Saves/slot1)"), unity());
	}

	/**
	 * Finds the row whose adapter item equals the label, builds that row's view and clicks it, so
	 * the row view's own click listener does the navigation; an absent label fails the test.
	 */
	static void tap(ListView list, String row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row.equals(list.getAdapter().getItem(i))) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	@Test
	public void takePictureReturnsTheOutputFile() {
		player.takePicture("Camera", "OnPicture");
		// No data comes back, since the picture is written to the EXTRA_OUTPUT file that the
		// player chose.
		IntentForResult started = answer(Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		assertTrue(started.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		String sent = unity().get(0);
		// The name is base/DCIM/codx.unity.commons_ followed by digits that vary between runs, so
		// a pattern is matched rather than a fixed string.
		assertTrue(sent, sent.matches("Camera\\.OnPicture\\(" + base + "/DCIM/codx\\.unity\\.commons_\\d+\\.jpg\\)"));
		// Exactly one message, so a single capture must be reported only once.
		assertEquals(1, unity().size());
	}

	@Test
	public void shootVideoReturnsTheMediaStorePath() {
		player.shootVideo("Camera", "OnVideo", 30, true);
		// The returned content URI is resolved through MediaStoreProvider.query: segment 7 becomes
		// /sdcard/DCIM/clip7.mp4, which is what the game receives.
		IntentForResult started = answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
		// The duration argument 30 passes through as EXTRA_DURATION_LIMIT unchanged.
		assertEquals(30, started.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
		assertEquals(0, started.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		assertEquals(Arrays.asList("Camera.OnVideo(/sdcard/DCIM/clip7.mp4)"), unity());
	}

	@Test
	public void rateAppOpensTheStorePage() {
		player.rateApp("Enjoying it?", "Rate us", "Sure", "Later");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title, message and button labels come straight from the four arguments.
		assertEquals("Enjoying it?", shadowOf(dialog).getTitle().toString());
		assertEquals("Rate us", shadowOf(dialog).getMessage().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs anything the click posted before the started activity is read.
		idle();
		Intent store = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=codx.unity.commons", store.getDataString());
	}

	@Test
	public void openURLAsksThenOpensTheLink() {
		player.openURL("https://example.org/news?id=3");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is the URL's host alone, without scheme, path or query; the full URL is
		// what gets opened.
		assertEquals("example.org", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/news?id=3", view.getDataString());
	}

	@Test
	public void shareOffersAChooserOfPlainText() {
		player.share("Share score", "My score", "I scored 42");
		// Share starts the chooser directly, not for a result and without a dialog, wrapping an
		// ACTION_SEND intent of plain text.
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share score", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I scored 42", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toastShowsShortOrLong() {
		player.toastMessage("Saved");
		// The one-argument form gives a short toast; passing true gives a long one.
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		player.toastMessage("Level up", true);
		idle();
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void vibrateForATimeOrAPattern() {
		Vibrator vibrator = (Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE);
		player.vibrate(250);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
		player.vibrate(new long[] { 0, 100, 50, 100 }, -1);
		assertArrayEquals(new long[] { 0, 100, 50, 100 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void toggleFlashTurnsTheTorchOnThenOff() throws Exception {
		// Declares a flash on the device so that toggleFlash has a torch to switch.
		shadowOf(player.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// cam is private, so reflection reads the Camera that the player currently holds; it is
		// read again after resume because a new one is opened.
		Field field = OverriddenPlayer.class.getDeclaredField("cam");
		field.setAccessible(true);
		player.toggleFlash();
		Camera cam = (Camera) field.get(player);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		assertTrue(shadowOf(cam).isPreviewing());
		// Pausing must release the camera, and resuming must reopen one that is already in torch
		// mode.
		controller.pause();
		assertTrue(shadowOf(cam).isReleased());
		controller.resume();
		cam = (Camera) field.get(player);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		player.toggleFlash();
		// The second toggle releases the camera and sets the field back to null.
		assertTrue(shadowOf(cam).isReleased());
		assertNull(field.get(player));
	}

	@Test
	public void geolocationFollowsUpdatesPauseAndResume() throws Exception {
		LocationManager manager = (LocationManager) player.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(false);
		// Localization is first started from a non-main thread while location is off; the test
		// only needs this, and a pause and resume after it, to leave the player usable.
		Thread game = new Thread(() -> player.startLocalization(1000, 5));
		game.start();
		game.join();
		idle();
		controller.pause().resume();
		shadowOf(manager).setLocationEnabled(true);
		player.startLocalization(1000, 5);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(9.2);
		fix.setAltitude(120);
		shadowOf(manager).simulateLocation(fix);
		idle();
		// getGeolocation returns latitude, longitude and altitude, in that order.
		assertArrayEquals(new double[] { 45.5, 9.2, 120 }, player.getGeolocation(), 1e-9);

		controller.pause();
		// Pausing removes the player as a location listener; resuming registers it again, exactly
		// once.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		controller.resume();
		assertEquals(Arrays.asList(player), shadowOf(manager).getLocationUpdateListeners());

		player.stopLocalization();
		// After stopping there is no location at all: null, not the last one received.
		assertNull(player.getGeolocation());
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void compassReadsTheAzimuth() {
		SensorManager manager = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(manager).addSensor(orientation);
		player.startSensor();
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 270f, 0f, 0f }).setTimestamp(1).build());
		assertEquals(270f, player.getSensor(), 0f);
		player.stopSensor();
		// Stopping resets the reading to 0 as well as unregistering the listener.
		assertEquals(0f, player.getSensor(), 0f);
		assertTrue(shadowOf(manager).getListeners().isEmpty());
	}

	@Test
	public void optionsMenuShowsLabelsAndSendsTheChosenOne() {
		player.addOptionsMenuItem("Save", "Menu", "OnSave");
		player.addOptionsMenuItem("Quit", "Menu", "OnQuit");
		player.openOptionsMenuOnUIThread();
		// The menu is built by work posted to the UI thread, so the looper must run before it is
		// read.
		idle();
		Menu menu = shadowOf(player).getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("Quit", menu.getItem(1).getTitle().toString());
		// Choosing an item sends its own title as the message, to the object and method registered
		// with that label.
		player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		assertEquals(Arrays.asList("Menu.OnQuit(Quit)"), unity());
		player.closeOptionsMenuOnUIThread();

		player.clearOptionsMenu();
		player.openOptionsMenuOnUIThread();
		// After clearing, reopening gives an empty menu.
		assertEquals(0, shadowOf(player).getOptionsMenu().size());
	}

	@Test
	public void scanFilesFindsMatchingFilesBelowThePath() throws Exception {
		File dir = new File(base, "shots");
		assertTrue(new File(dir, "deep/deeper").mkdirs());
		// Expected matches show the filter is a '|' list of extensions, matched without regard to
		// case and with or without a leading dot; e.txt, apng and a file named only jpg do not
		// match, and subfolders are searched.
		for (String name : new String[] { "a.png", "b.PNG", "deep/c.jpg", "deep/deeper/d.JPG", "e.txt", "apng", "jpg" }) {
			assertTrue(new File(dir, name).createNewFile());
		}
		player.scanFiles("Gallery", "OnScan", dir.getPath(), "png|.JPG");
		// The whole result is one message, Gallery.OnScan(paths), with the paths joined by '|' in
		// no fixed order, so they are sorted before comparing.
		String result = awaitUnity().replaceFirst("^Gallery\\.OnScan\\((.*)\\)$", "$1");
		String[] found = result.split("\\|");
		Arrays.sort(found);
		String d = dir.getPath();
		assertArrayEquals(new String[] { d + "/a.png", d + "/b.PNG", d + "/deep/c.jpg", d + "/deep/deeper/d.JPG" }, found);
	}

	/** Waits for the scan thread's message to reach the game. */
	static String awaitUnity() throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, because the scan runs on its own
		// thread; if nothing arrives, get(0) throws IndexOutOfBoundsException.
		for (int i = 0; i < 500 && unity().isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		return unity().get(0);
	}

	@Test
	public void debugLogsAtTheGivenLevel() {
		player.debug('d', "Game", "one");
		player.debug('e', "Game", "two");
		player.debug('w', "Game", "three");
		player.debug('E', "Game", "four");
		List<Integer> levels = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
			levels.add(item.type);
		}
		// The letters map d to debug, e to error and w to warn; the upper-case 'E' is not read as
		// error but falls back to info.
		assertEquals(Arrays.asList(Log.DEBUG, Log.ERROR, Log.WARN, Log.INFO), levels);
	}

	/* The rules that the jobs rest on */

	static List<Object> rows(ListView list) {
		// The adapter's items are the row labels, in display order.
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	@Test
	public void browseDirectoryListsDirectoriesAndMovesWithinTheBase() throws Exception {
		for (String dir : new String[] { "beta", "Alpha", "gamma/inner" }) {
			assertTrue(new File(base, dir).mkdirs());
		}
		// A plain file placed at the base must not show up among the rows.
		assertTrue(new File(base, "zeta.txt").createNewFile());
		player.openDirectory("Browser", "OnDir");
		IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
		BrowseDirectory browse = Robolectric.buildActivity(BrowseDirectory.class, started.intent).setup().get();
		assertEquals(browse.list, browse.layout.getChildAt(0));
		// Only directories are listed, sorted without regard to case (Alpha before beta), and a
		// nested directory shows only its top name.
		List<Object> top = Arrays.<Object>asList("Alpha", "beta", "gamma");
		assertEquals(top, rows(browse.list));
		// At the base no ".." row is offered and cd("..") stays put, so browsing never goes above
		// the base.
		browse.cd("..", false);
		assertEquals(top, rows(browse.list));
		browse.cd("gamma", false);
		assertEquals(Arrays.<Object>asList("..", "inner"), rows(browse.list));
		// A name that is not a directory leaves the current directory and its rows unchanged.
		browse.cd("missing", false);
		assertEquals(Arrays.<Object>asList("..", "inner"), rows(browse.list));
		tap(browse.list, "..");
		assertEquals(top, rows(browse.list));

		browse.cancel.performClick();
		shadowOf(player).receiveResult(started.intent, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
		// Cancel reports the literal string canceled.
		assertEquals(Arrays.asList("Browser.OnDir(canceled)"), unity());
	}

	@Test
	public void scanWithNoExtensionReportsAnEmptyList() throws Exception {
		assertTrue(new File(base, "a.png").createNewFile());
		// A filter of '|' alone holds no extension, so nothing matches and the message has empty
		// parentheses, even though a.png exists.
		player.scanFiles("Gallery", "OnScan", base, "|");
		assertEquals("Gallery.OnScan()", awaitUnity());
	}

	@Test
	public void killedScanReportsCanceledOnce() throws Exception {
		// Two links back to their own folder make a tree that a scan never finishes.
		File loop = new File(base, "loop");
		assertTrue(loop.mkdir());
		Files.createSymbolicLink(new File(loop, "a").toPath(), Paths.get("."));
		Files.createSymbolicLink(new File(loop, "b").toPath(), Paths.get("."));
		player.scanFiles("Gallery", "OnScan", loop.getPath(), "png");
		Field field = OverriddenPlayer.class.getDeclaredField("mediaScannerThread");
		field.setAccessible(true);
		// The private scan thread is read by reflection so that the test knows when it has ended.
		Thread scan = (Thread) field.get(player);
		while (scan.isAlive()) {
			// Kills are repeated every 20 ms until the thread ends, and still only one canceled
			// message may be sent.
			player.killFileScan();
			scan.join(20);
		}
		idle();
		assertEquals(Arrays.asList("Gallery.OnScan(canceled)"), unity());
	}

	@Test
	public void eachResultBranchSendsItsString() {
		player.openFile("Loader", "OnFile");
		// Each answer goes to the most recent unanswered job. The five results are: null for a
		// picked file that does not exist, void for a cancelled pick, unknown_format for a
		// cancelled photo or video, and error for a directory result without data.
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(base, "gone.txt"))));
		player.openFile("Loader", "OnFile");
		answer(Activity.RESULT_CANCELED, null);
		player.takePicture("Camera", "OnPicture");
		answer(Activity.RESULT_CANCELED, null);
		player.shootVideo("Camera", "OnVideo", 10, false);
		answer(Activity.RESULT_CANCELED, null);
		player.openDirectory("Browser", "OnDir");
		answer(Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList("Loader.OnFile(null)", "Loader.OnFile(void)", "Camera.OnPicture(unknown_format)",
				"Camera.OnVideo(unknown_format)", "Browser.OnDir(error)"), unity());
	}

	@Test
	public void harmlessMistakesAreHandled() {
		// With checkActivities on, starting an intent that no activity resolves fails, so each job
		// must catch this and report missing or missing_app rather than crash.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		player.openFile("Loader", "OnFile");
		player.takePicture("Camera", "OnPicture");
		player.shootVideo("Camera", "OnVideo", 10, false);
		assertEquals(Arrays.asList("Loader.OnFile(missing)", "Camera.OnPicture(missing_app)", "Camera.OnVideo(missing_app)"), unity());

		player.openURL("no protocol here");
		// A string without a scheme shows no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Empty or null texts fall back to built-in defaults for the message and both buttons.
		player.rateApp("", "", null, "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please, take a few seconds to rate my app and make me know if you like it!", shadowOf(dialog).getMessage().toString());
		assertEquals("Rate it!", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No, thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
