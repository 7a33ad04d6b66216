package codx.unity.commons;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherIntentStartsOverriddenPlayer() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("codx.unity.commons");
		assertEquals(OverriddenPlayer.class.getName(), launch.getComponent().getClassName());
		OverriddenPlayer player = Robolectric.buildActivity(OverriddenPlayer.class, launch).setup().get();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), player.externalDataPath);
	}
}
