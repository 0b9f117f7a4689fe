/*
 * Checks that Logger writes to the Android log only while the application info carries
 * FLAG_DEBUGGABLE, by toggling that flag between two Logger instances and counting what ShadowLog
 * captured for the tag.
 */
package soltedor.products.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Test
	public void logsOnlyOnDebuggableApp() {
		Context context = RuntimeEnvironment.getApplication();
		context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		new Logger(context).log("LoggerTest", "kept");
		context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		new Logger(context).log("LoggerTest", "dropped");

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerTest");
		// Only the message logged while debuggable may reach the log.
		assertEquals(1, logs.size());
		assertEquals("kept", logs.get(0).msg);
	}
}
