/*
 * Checks PreferencesHandler's per-event storage and its two ChromeCast ids against the Robolectric
 * application's files and preferences. An event is saved under an integer id, compared field by
 * field through reflection, and deleted together with the image and thumbnail files it points at.
 */
package soltedor.products.android.downcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHandlerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void eventRoundTripsByIdAndDeleteRemovesKeysAndFiles() throws Exception {
		File image = new File(context.getFilesDir(), "image.png");
		File thumbnail = new File(context.getFilesDir(), "thumbnail.png");
		// Real files must exist so the delete has something to remove; createNewFile returns false
		// when the file is already there.
		assertTrue(image.createNewFile() && thumbnail.createNewFile());
		EventInformation event = new EventInformation();
		event.title = "Launch";
		event.day = 24;
		event.month = 12;
		event.year = 2026;
		event.minute = 30;
		event.hour = 18;
		event.isFacebookEnabled = true;
		event.isTwitterEnabled = true;
		event.tweetPrefix = "Only";
		event.tweetPostFix = "days left";
		event.facebookPrefix = "Just";
		event.facebookPostFix = "to go";
		event.imagePath = image.getPath();
		event.imageThumbnailPath = thumbnail.getPath();
		PreferencesHandler.saveEventPref(context, 7, event);

		assertSameFields(event, PreferencesHandler.loadEventPref(context, 7));
		EventInformation defaults = new EventInformation();
		// An id that was never saved loads as a blank EventInformation, except that the four text
		// fields come back as empty strings instead of null.
		defaults.tweetPrefix = defaults.tweetPostFix = defaults.facebookPrefix = defaults.facebookPostFix = "";
		assertSameFields(defaults, PreferencesHandler.loadEventPref(context, 8));

		PreferencesHandler.deleteEventPref(context, 7);
		assertFalse(image.exists());
		assertFalse(thumbnail.exists());
		// Id 7 is the only event stored, so after deleting it the soltedor_down_count_pref file
		// must hold no keys at all.
		assertTrue(context.getSharedPreferences("soltedor_down_count_pref", 0).getAll().isEmpty());
		// Loading the deleted id then matches the never-saved case exactly.
		assertSameFields(defaults, PreferencesHandler.loadEventPref(context, 7));
	}

	@Test
	public void chromeCastIdsComeBackAndNullRemovesThem() {
		PreferencesHandler.saveChromeCastSessionId(context, "session");
		PreferencesHandler.saveChromeCastRouteId(context, "route");
		assertEquals("session", PreferencesHandler.loadChromeCastSessionId(context));
		assertEquals("route", PreferencesHandler.loadChromeCastRouteId(context));

		// Saving null removes each id, so loading them afterwards gives null rather than the old
		// values.
		PreferencesHandler.saveChromeCastSessionId(context, null);
		PreferencesHandler.saveChromeCastRouteId(context, null);
		assertNull(PreferencesHandler.loadChromeCastSessionId(context));
		assertNull(PreferencesHandler.loadChromeCastRouteId(context));
	}

	private static void assertSameFields(EventInformation expected, EventInformation actual) throws IllegalAccessException {
		// getFields returns the public fields, which here are all the fields of EventInformation;
		// the field name labels any failing assertion.
		for (Field field : EventInformation.class.getFields()) {
			assertEquals(field.getName(), field.get(expected), field.get(actual));
		}
	}
}
