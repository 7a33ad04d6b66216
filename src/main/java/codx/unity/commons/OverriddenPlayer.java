package codx.unity.commons;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 *  Use this class to extend the standard UnityPlayerActivity, the one you specify in your android project on AndroidManifest.xml
 */

public class OverriddenPlayer extends UnityPlayerActivity implements LocationListener, SensorEventListener
{
	/* files */

	/*
	 *  external storage location
	 */
	public String externalDataPath = "";

	/* public section */

	/**
	 *  opens the file picker the user will navigate to load an external file
	 *  @param handlerGameObject game object handling results
	 *  @param methodName method handling results
	 */
	public void openFile(String handlerGameObject, String methodName)
	{
		// Only one pending pick is tracked, so a second call before the result arrives sends that
		// result to the newer game object and method.
		pickfileHandlerGameObject = handlerGameObject;
		pickfileMethodName = methodName;

		try {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("file/*");
			startActivityForResult(pick, PICKFILE);
		}
		catch (Exception ex)
		{
			// Sent when the launch itself fails, for example when no installed app handles
			// ACTION_GET_CONTENT for this type.
			UnityPlayer.UnitySendMessage(handlerGameObject, methodName, "missing");
		}
	}

	/**
	 *  prompts the user to open a dialog for selecting a directory.
	 * 	Expects directory's full path as a result, "canceled" if it has been canceled
	 * 	@param openDirGameObject game object handling results
	 * 	@param openDirMethodName method hadnling results
	 */
	public void openDirectory(String openDirGameObject, String openDirMethodName)
	{
		openDirectory(openDirGameObject, openDirMethodName, null);
	}

	/**
	 *  prompts the user to open a dialog for selecting a directory.
	 * 	Expects directory's full path as a result, "canceled" if it has been canceled
	 * 	@param openDirGameObject game object handling results
	 * 	@param openDirMethodName method hadnling results
	 * 	@param title dialogue title
	 */
	public void openDirectory(String openDirGameObject, String openDirMethodName, String title)
	{
		// The latest caller receives the result, which onActivityResult sends as the "path" extra,
		// "error" or "canceled".
		this.openDirGameObject = openDirGameObject;
		this.openDirMethodName = openDirMethodName;

		Intent openDir = new Intent(this, BrowseDirectory.class);

		// Without a title the extra is left out entirely, so BrowseDirectory finds no "title" key.
		if (title != null)
			openDir.putExtra("title", title);

		startActivityForResult(openDir, OPENDIR);
	}

	/**
	 * toast a message without stopping Unity's execution.
	 * 	The message will be shown on screen for a short amount of time.
	 *  @param msg message to display
	 */
	public void toastMessage(String msg) 
	{
		toastMessage(msg, false);
	}

	/**
	 * override Unity's stupid system of displaying messages and implement a more stable one not halting the game execution.
	 *  @param msg message to display
	 *  @param longMessage if TRUE shows a toast for Toast.LENGTH_LONG instead of Toast.LENGTH_SHORT
	 */
	public void toastMessage(final String msg, final boolean longMessage)
	{
		try {
			final OverriddenPlayer player = this;
			// Toasts need a thread with a Looper, and Unity calls arrive on its own thread, so the
			// toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(player, msg, (longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
				}
			});
		}
		catch (Exception ex) {}
	}

	/**
	 *  lets the phone vibrate for a given time.
	 *  @param millis milliseconds vibrating
	 */
	public void vibrate(long millis)
	{
		try {
			// vib is set in onCreate, and failures are swallowed so a call from Unity never throws
			// back into the game.
			if (vib.hasVibrator())
				vib.vibrate(millis);
		}
		catch (Exception ex) {}
	}

	/**
	 *  lets the phone vibrate following a pattern
	 *  @param pattern milliseconds for vibration/pause pattern
	 *  @param repeat index in the pattern at which to repeat, -1 for no repetition
	 */
	public void vibrate(long[] pattern, int repeat)
	{
		try {
			if (vib.hasVibrator())
				vib.vibrate(pattern, repeat);
		}
		catch (Exception ex) {}
	}

	/**
	 *  toggles the flash has to be used with CAMERA, FLASHLIGHT and WAKE_LOCK permissions
	 *  @see android.permission.CAMERA
	 *  @see android.permission.FLASHLIGHT
	 *  @see android.permission.WAKE_LOCK
	 */
	public void toggleFlash()
	{
		// Devices without a flash skip the toggle silently.
		boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		try  {
			if (hasFlash)
			{
				// A non-null cam means the torch is on; the next call turns it off and releases
				// the camera so other apps can open it.
				if (cam == null) 
				{
					// cam is assigned before the parameters are set, so if a later step throws,
					// the camera is still held and the next call releases it.
					cam = Camera.open();
					Parameters p = cam.getParameters();
					p.setFlashMode(Parameters.FLASH_MODE_TORCH);
					cam.setParameters(p);
					cam.startPreview();
				}
				else 
				{
					cam.stopPreview();
					cam.release();
					cam = null;
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * opens camera intent to take a picture.
	 *	Expects the produced file full path as a is the argument if the picture has been taken, "unknown_format" if it failed
	 *  @param handlerGameObject game object dealing with the result
	 *  @param methodName method saving dealing with the result
	 */
	public void takePicture(String handlerGameObject, String methodName)
	{
		takepicHandlerGameObject = handlerGameObject;
		takepicMethodName = methodName;

		try {
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output file is chosen and kept here because onActivityResult reports lastPicPath
			// rather than reading the result intent.
			lastPicPath = getPicFile();
			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(lastPicPath));
			startActivityForResult(photoIntent, TAKEPIC);
		}
		catch (Exception ex)
		{
			// "missing_app" means the launch failed, unlike "unknown_format", which is sent when
			// the capture is cancelled or fails.
			UnityPlayer.UnitySendMessage(takepicHandlerGameObject, takepicMethodName, "missing_app");
		}
	}

	/**
	 * opens video recording intent. you have to specify which method will manage the result.
	 *	Expects the produced file full path as a is the argument if the movie has been taken, "unknown_format" if it failed
	 *  @param handlerGameObject game object dealing with the result
	 *  @param methodName method saving dealing with the result
	 *  @param maxLengthSeconds maximum movie length in seconds
	 *  @param lowQuality TRUE requires low quality, otherwise requires high quality
	 */
	public void shootVideo(String handlerGameObject, String methodName, int maxLengthSeconds, boolean lowQuality)
	{
		shootvideoHandlerGameObject = handlerGameObject;
		shootvideoMethodName = methodName;

		try {
			Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// EXTRA_DURATION_LIMIT is given in seconds.
			videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxLengthSeconds);

			// set the video image quality
			videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, (lowQuality ? 0 : 1));
			
			startActivityForResult(videoIntent, SHOOTVIDEO);
		}
		catch (Exception ex)
		{
			UnityPlayer.UnitySendMessage(shootvideoHandlerGameObject, shootvideoMethodName, "missing_app");
		}
	}

	/**
	 *  transform a content URI into a file full path.
	 * 	It is also called by {@link #onActivityResult} to get a result.
	 *  @param mUri content URI to transform into a file full path
	 */
	public String getRealPathFromURI(Uri mUri) 
	{
        // Only the first row's DATA column is read, so the URI must resolve to at least one row or
        // reading the string fails.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(mUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
	}

	/**
	 * opens an alert dialog prompting the user to rate the game with 2 options displayed:
	 * 	1)	"Rate it!"		opens Google Play.
	 * 	2)	"No, thanks"	closes the dialog.
	 * 	The default text to display is "Please, take a few seconds to rate my app and make me know if you like it!".
	 * 	@param dialogTitle optional dialog title
	 * 	@param dialogMessage custom dialog message (default "Please, take a few seconds to rate my app and make me know if you like it!")
	 * 	@param buttonYes "yes" button text (default "Rate it!")
	 * 	@param buttonNo "no" button text (default "No, thanks")
	 */
	public void rateApp(final String dialogTitle, final String dialogMessage, final String buttonYes, final String buttonNo)
	{
		try {
			final OverriddenPlayer player = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(player);
					// Null or empty arguments fall back to the built-in texts, and an empty title
					// leaves the dialog without one.
					if (dialogTitle != null && dialogTitle.length() > 0) builder.setTitle(dialogTitle);
					builder.setMessage((dialogMessage != null && dialogMessage.length() > 0 ? dialogMessage : "Please, take a few seconds to rate my app and make me know if you like it!"));

					builder.setPositiveButton((buttonYes != null && buttonYes.length() > 0 ? buttonYes : "Rate it!"), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// open Google Play
							rateApp();
						}
					});
					builder.setNegativeButton((buttonNo != null && buttonNo.length() > 0 ? buttonNo : "No, thanks"), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// close the dialog
							dialog.dismiss();
						}
					});

					// The back key cannot dismiss the dialog, so only the two buttons close it.
					builder.setCancelable(false);

					AlertDialog alertRateApp = builder.create();
					alertRateApp.show();
				}
			});
		}
		catch (Exception ex) {}
	}

	/**
	 * opens this application page on Google Play
	 * 	This method does not prompt any dialog to the user.
	 */
	public void rateApp()
	{
		try {
			final String appPackageName = getPackageName();
			// The store app handles the market scheme; if none is installed, startActivity throws
			// and the call does nothing.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			// NO_HISTORY keeps the opened page off the back stack once the user leaves it, and
			// CLEAR_WHEN_TASK_RESET drops it when the task is relaunched from home.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(marketIntent);
		}
		catch (Exception ex) {}
	}

	/**
	 *  opens the web browser to an URL after prompting the user.
	 * 	@param url the URL to open
	 * 	@param dialogMessage optional text to display as a message
	 * 	@param buttonYes optional text to display as a confirm button
	 * 	@param buttonNo optional text to display as a cancel button
	 */
	public void openURL(final String url, final String dialogMessage, final String buttonYes, final String buttonNo)
	{
		try {
			final OverriddenPlayer player = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A malformed URL, or one without a protocol, throws here, so no dialog
						// appears at all.
						String domain = new URL(url).getHost();

						AlertDialog.Builder builder = new AlertDialog.Builder(player);
						builder.setTitle(domain);
						builder.setMessage((dialogMessage != null && dialogMessage.length() > 0 ? dialogMessage : "The app is about to open a link, are you sure you want to continue?"));

						builder.setPositiveButton((buttonYes != null && buttonYes.length() > 0 ? buttonYes : "Open link"), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								openURLNoPrompt(url);
							}
						});
						builder.setNegativeButton((buttonNo != null && buttonNo.length() > 0 ? buttonNo : "Cancel"), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								// close the dialog
								dialog.dismiss();
							}
						});

						builder.setCancelable(false);

						AlertDialog alertOpenURL = builder.create();
						alertOpenURL.show();
					}
					catch (Exception ex) {}   

				}
			});
		}
		catch (Exception ex) {}
	}

	/**
	 *  opens the web browser to an URL after prompting the user.
	 * 	@param url the URL to open
	 */
	public void openURL(String url)
	{
		openURL(url, null, null, null);
	}

	/**
	 *  opens the web browser to an URL.
	 *  @param url URL to open
	 */
	public void openURLNoPrompt(String url)
	{
		// Failures, such as having no app for the scheme, are swallowed.
		try {
			Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			urlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(urlIntent);
		}
		catch (Exception ex) {}
	}

	/**
	 * opens an alert dialog prompting the user to share a post in the chosen media
	 * @param shareTitle shared content title
	 * @param shareSubject shared content subject
	 * @param shareText shared content text 
	 */
	public void share(String shareTitle, String shareSubject, String shareText)
	{
		// Create the Intent
		Intent share = new Intent(Intent.ACTION_SEND);
		// Only plain text is sent, and the title serves as the chooser caption, not as shared
		// content.
		share.setType("text/plain");

		// Fill it with Data
		share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		share.putExtra(Intent.EXTRA_TEXT, shareText);

		// Show the Chooser
		startActivity(Intent.createChooser(share, shareTitle));
	}

	/**
	 * starts localization.
	 * 	the geolocation is stored in a 3elements double array:
	 *  position	value
	 *      0		latitude
	 *  	1		longitude
	 *  	2		altitude
	 */
	public void startLocalization()
	{
		// By default updates come at most every 400 ms and every 1 m.
		startLocalization(400, 1);
	}

	/**
	 * starts localization.
	 * @param timeBet minimum time gap between location updates, in milliseconds.
	 * @param distBet minimum distance gap between location updates, in metres.
	 * 	the geolocation is stored in a 3elements double array:
	 *  position	value
	 *      0		latitude
	 *  	1		longitude
	 *  	2		altitude
	 */
	public void startLocalization(final long timeBet, final float distBet)
	{
		try {
			// Calls made while localization is active are ignored, so the interval and distance of
			// the first call stay until stopLocalization.
			if (!this.useLocalization) {
				final OverriddenPlayer player = this;
				runOnUiThread(new Runnable() {
					@Override
					public void run() { 
						// The updates are requested in this posted Runnable, outside the caller's try: with no
						// enabled provider or no permission the request fails, and localization stays off.
						try {
							// get the location manager
							locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

							// Define the criteria how to select the location provider 
							Criteria criteria = new Criteria();
							//set the criteria
							provider = locationManager.getBestProvider(criteria, true); 

							// update interval
							updateInterval = timeBet;
							updateDistance = distBet;

							useLocalization = true;

							// request updates if the location manager is available
							if (locationManager != null) {
								locationManager.requestLocationUpdates(provider, updateInterval, updateDistance, player);

								// update now
								Location tmp = locationManager.getLastKnownLocation(provider);
								if (tmp != null) {
									location[0] = tmp.getLatitude();
									location[1] = tmp.getLongitude();
									location[2] = tmp.getAltitude();
								}
							}
						}
						catch (Exception ex) {
							useLocalization = false;
						}
					}
				});	
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * stops localization
	 */
	public void stopLocalization()
	{
		try {
			final OverriddenPlayer player = this;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (useLocalization && locationManager != null) {
							locationManager.removeUpdates(player);
						}

						// Clearing the manager makes onPause and onResume skip location handling
						// until the next start.
						locationManager = null;

						useLocalization = false;

						// Coordinates are reset to zero so a later start without a cached fix does
						// not report a stale position.
						location[0] = 0;
						location[1] = 0;
						location[2] = 0;
					}
				});
		}
		catch (Exception ex) {}
	}

	/**
	 * returns the current phone geolocation as a double array datatype:
	 * 	position		value
	 *      0			latitude
	 *  	1			longitude
	 *  	2			altitude
	 */
	public double[] getGeolocation()
	{
		// Returns the live array, not a copy, so its values change as updates arrive; null while
		// localization is off.
		return (useLocalization ? location : null);
	}

	/**
	 * starts reading the sensor
	 */
	public void startSensor()
	{
		try {
			if (!sensing)
			{
				final OverriddenPlayer player = this;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
						// TYPE_ORIENTATION reports azimuth in degrees in values[0], and only the
						// first such sensor is used.
						List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
						// Without such a sensor, sensing stays false and getSensor keeps returning
						// 0.
						if (sensors.size() > 0)
						{
							sensorManager.registerListener(player, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
							sensing = true;
						}
						else
							sensing = false;
					}
				});

			}
		}
		catch (Exception ex) {}
	}

	/**
	 * stops reading the sensor
	 */
	public void stopSensor()
	{
		try {
			final OverriddenPlayer player = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// If startSensor never ran, the manager is null and the resulting
						// exception is swallowed.
						sensorManager.unregisterListener(player);
						sensing = false;
					}
					catch (Exception ex) {}
				}
			});
		}
		catch (Exception ex) {}
	}

	/**
	 * returns the sensor position
	 * 	0			heading
	 */
	public float getSensor()
	{
		// 0 is also a valid heading, so this value alone does not show whether the sensor is
		// running.
		return (sensing ? heading : 0);
	}

	/**
	 * adds items to the options menu
	 *  @param label menu option label
	 *  @param handlerGameObject game object to send the menu signal to
	 *  @param methodName method to invoke for the menu signal
	 */
	public void addOptionsMenuItem(String label, String handlerGameObject, String methodName)
	{
		// The label is both the menu text and the lookup key in onOptionsItemSelected, so with
		// duplicate labels only the first entry receives selections.
		String[] tmpRow = { label, handlerGameObject, methodName };
		menuItems.add(tmpRow);
	}

	/**
	 * clears the options menu from all items
	 */
	public void clearOptionsMenu()
	{
		// A new list replaces the old one, and the menu is rebuilt from it the next time
		// onPrepareOptionsMenu runs.
		menuItems = new ArrayList<String[]>();
	}

	/**
	 * opens options menu
	 * 	This method grants synchronization in case of multiple threads working concurrently on UIThread.
	 */
	public void openOptionsMenuOnUIThread()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openOptionsMenu();
			}
		});
	}

	/**
	 * closes options menu
	 * 	This method grants synchronization in case of multiple threads working concurrently on UIThread.
	 */
	public void closeOptionsMenuOnUIThread()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeOptionsMenu();
			}
		});
	}

	/**
	 * returns a list of files matching afilter in a directory, scanning also subfolders
	 * 	@param mediaScanHandlerGameObject game object handling results
	 *  @param mediaScanMethodName method hadnling results
	 * 	@param path directory path full location
	 * 	@param filter file extension items must have to be shown and passed (1 or more separated by a pipe symbol '|')
	 */
	@SuppressLint("HandlerLeak")
	public void scanFiles(final String mediaScanHandlerGameObject, final String mediaScanMethodName, final String path, final String filter)
	{
		this.mediaScanHandlerGameObject = mediaScanHandlerGameObject;
		this.mediaScanMethodName = mediaScanMethodName;

		runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				// The no-argument Handler binds to the current thread's Looper, which is why it is
				// created inside the UI-thread Runnable; scan results are then handled on the UI
				// thread.
				mediaScanHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what)
						{
						// ENDED carries the found paths as an ArrayList in obj and CANCELED
						// carries nothing; any other code is ignored.
						case MediaScannerThread.ENDED:
							@SuppressWarnings("unchecked")
							ArrayList<String> files = (ArrayList<String>) msg.obj;
							// Paths are joined with "|", so ["/a.png", "/b.png"] becomes
							// "/a.png|/b.png", and no files gives an empty string.
							UnityPlayer.UnitySendMessage(mediaScanHandlerGameObject, mediaScanMethodName, implode(oa2sa(files.toArray()), "|"));
							break;
						case MediaScannerThread.CANCELED:
							UnityPlayer.UnitySendMessage(mediaScanHandlerGameObject, mediaScanMethodName, "canceled");
							break;
						}
					}
				};

				// Create the Thread
				mediaScannerThread = new MediaScannerThread(mediaScanHandler, path, filter);

				// Start the Thread
				mediaScannerThread.start();
			}
		});
	}

	/**
	 * kills the current file scanning thread
	 */
	public void killFileScan()
	{
		try {
			// Also swallows the exception thrown when no scan was ever started and the field is
			// still null.
			mediaScannerThread.kill();
		}
		catch (Exception ex) {}
	}

	/**
	 * overrides Unity's debug system to maintain the game flux even in case of exceptions
	 *  @param type one of d for debug, e for error, w for warning, anything else for info
	 *  @param tag tag to output
	 *  @param line message to send to logcat
	 */
	public void debug(char type, String tag, String line)
	{
		// Any other character, including uppercase letters, logs at info level.
		switch (type)
		{
		case 'd':
			Log.d(tag, line);
			break;
		case 'e':
			Log.e(tag, line);
			break;
		case 'w':
			Log.w(tag, line);
			break;
		default:
			Log.i(tag, line);
			break;
		}
	}

	/* private/protected section */

	private final static int PICKFILE = 4214935;
	private final static int TAKEPIC = 4214936;
	private final static int SHOOTVIDEO = 4214937;
	private final static int OPENDIR = BrowseDirectory.PICK_DIRECTORY;

	// create interface to let Java/C# know the file full path
	private String pickfileHandlerGameObject = "", pickfileMethodName = "";
	private String takepicHandlerGameObject = "", takepicMethodName = "";
	private String shootvideoHandlerGameObject = "", shootvideoMethodName = "";
	private String openDirGameObject = "", openDirMethodName = "";
	private String mediaScanHandlerGameObject = "", mediaScanMethodName = "";

	// used by the subthread only
	private Handler mediaScanHandler = null;
	private MediaScannerThread mediaScannerThread = null;
	String[] tmpScanFilter = new String[0];
	ArrayList<String> tmpFilesFound = null;

	private Vibrator vib;

	private Camera cam = null;
	private boolean flashOnResume = false;

	// last picture taken
	private File lastPicPath = null;

	// menu items
	private ArrayList<String[]> menuItems;

	/**
	 * automates output of implode function
	 *  @param inputArray array contaning all strings to join together
	 *  @param glueString string joining strings in inputArray
	 */
	private String implode(String[] inputArray, String glueString) {
		// Empty input yields "" and a single element gets no glue; {"a","b","c"} with "|" gives
		// "a|b|c".
		String output = "";

		if (inputArray.length > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(inputArray[0]);

			for (int i=1; i<inputArray.length; i++) {
				sb.append(glueString);
				sb.append(inputArray[i]);
			}

			output = sb.toString();
		}

		return output;
	}

	/**
	 * transforms an array of objects into an array of strings
	 * 	@param oa OBJECT[] the array of objects to turn into array of string
	 * 	@return STRING[]
	 */
	private String[] oa2sa(Object[] oa)
	{
		String[] ret = new String[oa.length];

		for (int i=0; i<oa.length; i++)
		{
			try {
				// Non-String elements become "", while null elements stay null and later appear as
				// "null" once implode appends them.
				ret[i] = (String) oa[i];
			}
			catch (Exception ex) {
				ret[i] = "";
			}
		}

		return ret;
	}

	/**
	 * loads most essential data at loading time
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// vib and menuItems are set only here, so the vibrate and menu methods rely on onCreate
		// having run.
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		menuItems = new ArrayList<String[]>();

		/* files */
		externalDataPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}


	/**
	 *  stops location updates, keeping the localization code in the main thread
	 */
	@Override
	public void onPause()
	{
		// A lit torch holds the camera: it is released while paused so other apps can open it, and
		// onResume lights it again.
		flashOnResume = cam != null;
		if (flashOnResume)
			toggleFlash();

		final OverriddenPlayer player = this;
		// Lifecycle callbacks run on the UI thread, so this runs immediately and updates stop
		// before super.onPause; useLocalization stays true so onResume can restart them.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// stop GPS service
				if (useLocalization && locationManager != null) {
					locationManager.removeUpdates(player);
				}
			}
		});	

		super.onPause();
	}

	/**
	 *  resumes location updates, keeping the localization code in the main thread
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (flashOnResume)
			toggleFlash();

		final OverriddenPlayer player = this;

		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				// re-activate GPS
				if (useLocalization && locationManager != null) {
					// Updates are re-registered with the provider, interval and distance stored by
					// startLocalization.
					locationManager.requestLocationUpdates(provider, updateInterval, updateDistance, player);
				}
			}
		});
	}

	/* functions to let the game manage the menu */

	/**
	 * called when option menu loads its items.
	 * 	@param m Menu
	 * 	@return Boolean
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu m)
	{		
		// This is called on the UI thread, so the Runnable runs at once and the menu is rebuilt
		// from menuItems before super returns; an empty list gives an empty menu.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m.clear();

				for (String [] item : menuItems)
				{
					m.add(item[0]);
				}
			}
		});

		return super.onPrepareOptionsMenu(m);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items are matched by title, because the label is the only data stored with them.
		final String t = item.getTitle().toString();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String [] entry : menuItems)
				{
					if (entry[0].equals(t))
					{
						// The label itself is sent as the message argument.
						UnityPlayer.UnitySendMessage(entry[1], entry[2], entry[0]);
						break;
					}
				}

			}
		});	

		return super.onOptionsItemSelected(item);
	}

	/* functions to handle results from intents */

	/**
	 *  handles the results of the started intents and forwards them to Unity.
	 *  @param requestCode intent request code
	 *  @param resultCode result code
	 *  @param data data transmitted 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) 
		{
		// handle result from file picking
		case PICKFILE:
			// Result strings are the path if the file exists, "null" if not, and "void" when the
			// picker was cancelled.
			if (resultCode == RESULT_OK)  
			{
				// Get file path from Uri
				String path = data.getData().getPath();
				// getPath returns only the URI path component, which for content URIs is not a
				// file path, so the check fails and "null" is sent.
				if (new File(path).exists()) // avoid null results
				{
					UnityPlayer.UnitySendMessage(pickfileHandlerGameObject, pickfileMethodName, path);
				}
				else
				{
					UnityPlayer.UnitySendMessage(pickfileHandlerGameObject, pickfileMethodName, "null");
				}
			}
			else
				UnityPlayer.UnitySendMessage(pickfileHandlerGameObject, pickfileMethodName, "void");
			break;
			// handle result from camera photo taking
		case TAKEPIC:
			if (resultCode == RESULT_OK) 
			{
				// Reports the file chosen in takePicture instead of reading data from the intent.
				UnityPlayer.UnitySendMessage(takepicHandlerGameObject, takepicMethodName, lastPicPath.getAbsolutePath());
			}
			else
				UnityPlayer.UnitySendMessage(takepicHandlerGameObject, takepicMethodName, "unknown_format");
			break;
			// handle result from video shooting
		case SHOOTVIDEO:
			if (resultCode == RESULT_OK) 
			{
				// The returned content URI is resolved to a file path through the media store.
				UnityPlayer.UnitySendMessage(shootvideoHandlerGameObject, shootvideoMethodName, getRealPathFromURI(data.getData()));
			}
			else
				UnityPlayer.UnitySendMessage(shootvideoHandlerGameObject, shootvideoMethodName, "unknown_format");
			break;
			// handle result from directory opening
		case OPENDIR:
			if (resultCode == RESULT_OK) 
			{
				try {
					// A result without extras throws here and is reported as "error".
					String path = data.getExtras().getString("path");
					UnityPlayer.UnitySendMessage(openDirGameObject, openDirMethodName, path);
				}
				catch (Exception ex)
				{
					UnityPlayer.UnitySendMessage(openDirGameObject, openDirMethodName, "error");
				}
			}
			else
				UnityPlayer.UnitySendMessage(openDirGameObject, openDirMethodName, "canceled");
			break;
		}
	}

	/**
	 * generates a non-existing file path to store then a picture.
	 * 	@return File
	 */
	private File getPicFile()
	{
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "DCIM");
		// mkdir creates only the last level, so if it fails the returned path still points into
		// the missing folder.
		if (!path.exists()) path.mkdir();

		// The name is the package name, an underscore and the current epoch milliseconds, for
		// example "<package>_123456789.jpg"; two calls in the same millisecond give the same name.
		return new File(path, getPackageName() + "_" + (new Date()).getTime() + ".jpg");
	}

	/*
	*************************************************************
	*	GPS localization
	*************************************************************
	*/

	private LocationManager locationManager;
	private String provider;

	private boolean useLocalization = false;
	private long updateInterval = 400;
	private float updateDistance = 1;
	private double[] location = { 0, 0, 0 };	// lat, long, alt

	/**
	 * The parameter shadows the location field, so writes must go through this.location.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// wrap into try{}catch because exceptions cannot be caught otherwise by Unity layer
		try {
			// get new location
			this.location[0] = location.getLatitude();
			this.location[1] = location.getLongitude();
			this.location[2] = location.getAltitude();
		}
		catch (Exception ex) {}
	}

	/**
	 * Provider state changes are ignored, and the array keeps the last fix.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/*
	*************************************************************
	*	Compass
	*************************************************************
	*/

	private SensorManager sensorManager;
	private boolean sensing = false;
	/**
	 * Holds the last reported azimuth in degrees.
	 */
	private float heading = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// wrap into try{}catch because exceptions cannot be caught otherwise by Unity layer
		try {
			// get new sensor
			heading = event.values[0];
		}
		catch (Exception ex) {}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
