/*
 * Launches whatever activity the package's launcher intent names, runs a file scan with the path
 * and filter from system properties (defaults "." and "java"), then waits until a message is
 * logged under the Unity tag and prints every such message.
 */
package codx.unity.commons;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, from the manifest's launcher intent, then calls scanFiles as a
 * game script would and prints what the game receives. Run only when named:
 * mvn -B test -Dtest=StartExample -Dscan.path=DIR -Dscan.filter='png|.JPG'
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException if the launcher activity is not an
		// OverriddenPlayer; setup() drives it through create, start and resume.
		OverriddenPlayer player = Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(OverriddenPlayer.class), launch)
				.setup().get();
		System.out.println("started " + player.getComponentName().flattenToString());

		player.scanFiles("Scanner", "OnScanned", System.getProperty("scan.path", "."), System.getProperty("scan.filter", "java"));
		// The scan's reply can reach the log only after the main looper runs, so each pass sleeps
		// 10 ms and then idles it, with no time limit.
		while (ShadowLog.getLogsForTag("Unity").isEmpty()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity received: " + item.msg);
		}
	}
}
