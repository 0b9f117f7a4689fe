/*
 * Reads and writes app data in one private SharedPreferences file: event fields per ID, the social
 * switches with the Twitter token, and two cast identifiers. Event keys are a field name with the
 * ID appended, so "title" with ID 7 becomes "title7". Saving, loading and deleting must therefore
 * use the same set of names. Every write ends with commit, which writes synchronously.
 */
package soltedor.products.android.downcounter;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import twitter4j.auth.AccessToken;

public class PreferencesHandler {

	// Shared Preferences
	private static final String PREFS_NAME = "soltedor_down_count_pref";

	/**
	 * Overwrites all fourteen fields stored under this ID.
	 */
	static void saveEventPref(Context context, int ID, EventInformation event) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString("title" + ID, event.title);
		prefsEditor.putInt("day" + ID, event.day);
		prefsEditor.putInt("month" + ID, event.month);
		prefsEditor.putInt("year" + ID, event.year);
		prefsEditor.putInt("minute" + ID, event.minute);
		prefsEditor.putInt("hour" + ID, event.hour);
		prefsEditor.putBoolean("isFacebookEnabled" + ID, event.isFacebookEnabled);
		prefsEditor.putBoolean("isTwitterEnabled" + ID, event.isTwitterEnabled);
		prefsEditor.putString("tweetPrefix" + ID, event.tweetPrefix);
		prefsEditor.putString("tweetPostFix" + ID, event.tweetPostFix);
		prefsEditor.putString("facebookPrefix" + ID, event.facebookPrefix);
		prefsEditor.putString("facebookPostFix" + ID, event.facebookPostFix);
		prefsEditor.putString("imagePath" + ID, event.imagePath);
		prefsEditor.putString("imageThumbnailPath" + ID, event.imageThumbnailPath);
		prefsEditor.commit();
	}

	/**
	 * For an ID with nothing stored: null title and image paths, zero date and time, false flags,
	 * and empty prefixes and postfixes.
	 */
	static EventInformation loadEventPref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		EventInformation event = new EventInformation();

		event.title = prefs.getString("title" + appWidgetId, null);
		event.day = prefs.getInt("day" + appWidgetId, 0);
		event.month = prefs.getInt("month" + appWidgetId, 0);
		event.year = prefs.getInt("year" + appWidgetId, 0);
		event.minute = prefs.getInt("minute" + appWidgetId, 0);
		event.hour = prefs.getInt("hour" + appWidgetId, 0);

		event.isTwitterEnabled = prefs.getBoolean("isTwitterEnabled" + appWidgetId, false);
		event.isFacebookEnabled = prefs.getBoolean("isFacebookEnabled" + appWidgetId, false);
		event.tweetPrefix = prefs.getString("tweetPrefix" + appWidgetId, "");
		event.tweetPostFix = prefs.getString("tweetPostFix" + appWidgetId, "");
		event.facebookPrefix = prefs.getString("facebookPrefix" + appWidgetId, "");
		event.facebookPostFix = prefs.getString("facebookPostFix" + appWidgetId, "");
		event.imagePath = prefs.getString("imagePath" + appWidgetId, null);
		event.imageThumbnailPath = prefs.getString("imageThumbnailPath" + appWidgetId, null);

		return event;
	}

	/**
	 * Removes every key for the ID and deletes the image files.
	 */
	static void deleteEventPref(Context context, int ID) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.remove("title" + ID);
		prefsEditor.remove("day" + ID);
		prefsEditor.remove("month" + ID);
		prefsEditor.remove("year" + ID);
		prefsEditor.remove("minute" + ID);
		prefsEditor.remove("hour" + ID);
		prefsEditor.remove("isFacebookEnabled" + ID);
		prefsEditor.remove("isTwitterEnabled" + ID);
		prefsEditor.remove("tweetPrefix" + ID);
		prefsEditor.remove("tweetPostFix" + ID);
		prefsEditor.remove("facebookPrefix" + ID);
		prefsEditor.remove("facebookPostFix" + ID);

		// These reads still see the stored paths, because the removals above take effect only at
		// commit.
		String imagePath = prefs.getString("imagePath" + ID, null);
		String imageThumbnailPath = prefs.getString("imageThumbnailPath" + ID, null);

		// When imagePath is set, imageThumbnailPath must also be set, since new File throws on a
		// null path.
		if (imagePath != null) {
			File image = new File(imagePath);
			// If the file is already gone, delete returns false, and that result is ignored.
			image.delete();

			File imageThumbnail = new File(imageThumbnailPath);
			imageThumbnail.delete();
		}

		prefsEditor.remove("imagePath" + ID);
		prefsEditor.remove("imageThumbnailPath" + ID);

		prefsEditor.commit();
	}

	/**
	 * The returned accessToken is never null: absent keys give a token built from "" strings.
	 */
	static SocialNetworksInformation LoadSocialNetworksInformation(Context context) {
		// With no keys stored, both switches come back false.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String twitterToken = prefs.getString("twitterToken", "");
		String twitterTokenSecret = prefs.getString("twitterTokenSecret", "");

		SocialNetworksInformation socialNetworksInformation = new SocialNetworksInformation();
		AccessToken accessToken = new AccessToken(twitterToken, twitterTokenSecret);
		socialNetworksInformation.accessToken = accessToken;
		socialNetworksInformation.isFacebookActive = prefs.getBoolean("isFacebookActive", false);
		socialNetworksInformation.isTwitterActive = prefs.getBoolean("isTwitterActive", false);

		return socialNetworksInformation;
	}

	/**
	 * A null token leaves the stored token strings untouched. Both switches are always written.
	 */
	static void SaveSocialNetworksInformation(Context context, SocialNetworksInformation socialNInfo) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		if (socialNInfo.accessToken != null) {

			prefsEditor.putString("twitterToken", socialNInfo.accessToken.getToken());
			prefsEditor.putString("twitterTokenSecret", socialNInfo.accessToken.getTokenSecret());
		}

		prefsEditor.putBoolean("isFacebookActive", socialNInfo.isFacebookActive);
		prefsEditor.putBoolean("isTwitterActive", socialNInfo.isTwitterActive);

		prefsEditor.commit();
	}
	
	
	// //////////// Chrome Cast Session Id ////////////////////
	private static final String CHROME_CAST_SESSION_ID = "chrome_cast_session_id";
	
	/**
	 * Under SharedPreferences rules, a null sessionID removes the key.
	 */
	public static void saveChromeCastSessionId(Context context, String sessionID){		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(CHROME_CAST_SESSION_ID, sessionID);
		prefsEditor.commit();
	}
	
	/**
	 * Returns null when no session ID has been saved.
	 */
	public static String loadChromeCastSessionId(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(CHROME_CAST_SESSION_ID, null);
	}
	
	// //////////// Chrome Cast Route Id ////////////////////
		private static final String CHROME_CAST_ROUTE_ID = "chrome_cast_route_id";
		
		/**
		 * Under SharedPreferences rules, a null routeID removes the key.
		 */
		public static void saveChromeCastRouteId(Context context, String routeID){		
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(CHROME_CAST_ROUTE_ID, routeID);
			prefsEditor.commit();
		}
		
		/**
		 * Returns null when no route ID has been saved.
		 */
		public static String loadChromeCastRouteId(Context context){
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			return prefs.getString(CHROME_CAST_ROUTE_ID, null);
		}
}
