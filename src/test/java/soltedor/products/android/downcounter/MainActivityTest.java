/*
 * Drives MainActivity under Robolectric to check how its Facebook and Twitter checkboxes are
 * filled from, and written back to, what PreferencesHandler stores. Each test seeds state before
 * building the activity with setup(), because the activity reads it while starting. The Facebook
 * login completes at once and stores a random token with a future expiry, so the tests can tell a
 * fresh login from a kept session by the stored token.
 */
package soltedor.products.android.downcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void opensWithStoredChoicesAndFacebookSession() {
		store(true, true);
		// An expiry one minute (60000 ms) past now keeps the restored session valid for the whole
		// test.
		defaultPrefs.edit().putString(StringConstants.FACEBOOK_TOKEN, "stored")
				.putLong("FacebookTokenExpires", System.currentTimeMillis() + 60000).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CheckBox facebook = activity.findViewById(R.id.FacebookCheckbox);
		assertTrue(facebook.isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.TwitterCheckBox)).isChecked());

		// The stored session is valid, so ticking Facebook again runs no login.
		facebook.performClick();
		facebook.performClick();
		assertTrue(facebook.isChecked());
		// A login would have replaced the token with a random UUID, so the unchanged value shows
		// none ran.
		assertEquals("stored", defaultPrefs.getString(StringConstants.FACEBOOK_TOKEN, null));
	}

	@Test
	public void saveStoresTheBoxesAndCloses() {
		store(true, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Changing the stored flags after start-up shows that Save writes what the boxes show, not
		// what was stored.
		store(false, false);
		activity.findViewById(R.id.BtnSave).performClick();
		SocialNetworksInformation saved = PreferencesHandler.LoadSocialNetworksInformation(context);
		assertTrue(saved.isFacebookActive);
		assertTrue(saved.isTwitterActive);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookOnLogsInAndOffSavesInactive() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CheckBox facebook = activity.findViewById(R.id.FacebookCheckbox);
		// With nothing stored the box starts unticked, so this click runs the login, which stores
		// a token, a future expiry and the active flag.
		facebook.performClick();
		assertTrue(facebook.isChecked());
		assertFalse(defaultPrefs.getString(StringConstants.FACEBOOK_TOKEN, "").isEmpty());
		assertTrue(defaultPrefs.getLong("FacebookTokenExpires", -1) > System.currentTimeMillis());
		assertTrue(PreferencesHandler.LoadSocialNetworksInformation(context).isFacebookActive);

		// Unticking saves Facebook as inactive at once, without pressing Save.
		facebook.performClick();
		assertFalse(PreferencesHandler.LoadSocialNetworksInformation(context).isFacebookActive);
	}

	@Test
	public void twitterWithoutNetworkShowsToast() {
		// With no active network, the Twitter click must stop at a toast and open no browser,
		// which the null started activity confirms.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.TwitterCheckBox).performClick();
		assertEquals(context.getString(R.string.no_network_available), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Writes both flags through PreferencesHandler, the same store the activity reads.
	 */
	private void store(boolean isFacebookActive, boolean isTwitterActive) {
		SocialNetworksInformation info = new SocialNetworksInformation();
		info.isFacebookActive = isFacebookActive;
		info.isTwitterActive = isTwitterActive;
		PreferencesHandler.SaveSocialNetworksInformation(context, info);
	}
}
