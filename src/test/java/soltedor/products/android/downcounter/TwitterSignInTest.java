/*
 * Runs both Twitter sign-in paths end to end against an OAuthServer on the loopback address. One
 * path is MainActivity's checkbox, which opens a browser and takes the callback through
 * onNewIntent. The other is TwitterAuthenticationActivity, which loads the authorize page in a
 * WebView and catches the redirect. Every token request runs in an AsyncTask, so each step that
 * starts one is followed by awaitAsyncTask before anything is asserted. Approval is played by
 * redirect, and each stored access token is compared with the secret the server recorded for it.
 */
package soltedor.products.android.downcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.OAuthServer;

/**
 * Both Twitter sign-in flows, against the stand-in OAuth server that twitter.oauth.url points at.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterSignInTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private OAuthServer server;

	@Before
	public void startServer() throws Exception {
		server = new OAuthServer();
		// Set before any activity is built, as the app reads this property to find its endpoints.
		System.setProperty("twitter.oauth.url", server.url());
	}

	@After
	public void stopServer() {
		// Cleared so the address of this test's server does not carry over to later tests in the
		// same JVM.
		System.clearProperty("twitter.oauth.url");
		server.stop();
	}

	@Test
	public void browserSignInStoresTheAccessTokenAndOffSavesInactive() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		CheckBox twitter = activity.findViewById(R.id.TwitterCheckBox);
		twitter.performClick();
		// The request token is fetched off the UI thread, so the browser opens only afterwards.
		assertNull(shadowOf(activity).getNextStartedActivity());
		awaitAsyncTask();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser must be sent to the server's authorize endpoint with the request token in
		// the query.
		assertTrue(browser.getDataString().startsWith(server.url() + "/authorize?oauth_token="));

		Intent callback = new Intent(Intent.ACTION_VIEW, redirect(browser.getDataString())).addCategory(Intent.CATEGORY_BROWSABLE);
		// Confirms that the manifest routes the callback URI to MainActivity, which is what brings
		// the browser back to it.
		assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		// Back from the browser, onNewIntent comes before onResume, which finds no token yet, as the
		// exchange runs off the UI thread.
		controller.pause().newIntent(callback);
		assertFalse(PreferencesHandler.LoadSocialNetworksInformation(context).isTwitterActive);
		controller.resume();
		awaitAsyncTask();
		assertTrue(twitter.isChecked());
		SocialNetworksInformation saved = PreferencesHandler.LoadSocialNetworksInformation(context);
		assertTrue(saved.isTwitterActive);
		// The saved secret must be the one the server issued for this access token, which shows
		// the exchange's reply was stored.
		assertEquals(server.accessTokens.get(saved.accessToken.getToken()), saved.accessToken.getTokenSecret());

		twitter.performClick();
		// Unticking saves Twitter as inactive at once.
		assertFalse(PreferencesHandler.LoadSocialNetworksInformation(context).isTwitterActive);
	}

	@Test
	public void abandonedBrowserSignInUnchecksTwitterOnReturn() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		CheckBox twitter = controller.get().findViewById(R.id.TwitterCheckBox);
		twitter.performClick();
		awaitAsyncTask();
		// A pause and resume with no callback intent is a return without approval; the box must
		// end up unticked, and Save must keep it inactive.
		controller.pause().resume();
		assertFalse(twitter.isChecked());
		controller.get().findViewById(R.id.BtnSave).performClick();
		assertFalse(PreferencesHandler.LoadSocialNetworksInformation(context).isTwitterActive);
	}

	@Test
	public void callbackWithAnotherVerifierShowsTheErrorAndSavesNothing() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.TwitterCheckBox).performClick();
		awaitAsyncTask();
		// The server never issued this verifier, so access_token answers 401, and the app shows
		// that code in a toast.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("soltedor://SocialCountdown?oauth_verifier=guessed")));
		awaitAsyncTask();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
		SocialNetworksInformation saved = PreferencesHandler.LoadSocialNetworksInformation(context);
		assertFalse(saved.isTwitterActive);
		// After the failed exchange the stored token reads back empty, not null.
		assertEquals("", saved.accessToken.getToken());
	}

	@Test
	public void inAppSignInStoresTheTokenKeepsFacebookAndFinishes() throws Exception {
		SocialNetworksInformation stored = new SocialNetworksInformation();
		stored.isFacebookActive = true;
		// Facebook is stored as active first, so the test can show that the Twitter save keeps it.
		PreferencesHandler.SaveSocialNetworksInformation(context, stored);
		TwitterAuthenticationActivity activity = Robolectric.buildActivity(TwitterAuthenticationActivity.class).setup().get();
		awaitAsyncTask();
		WebView webView = activity.findViewById(R.id.web_view);
		String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
		assertTrue(authorizeUrl.startsWith(server.url() + "/authorize?oauth_token="));

		// True means the WebView does not load the callback itself; the activity takes the
		// verifier from it and runs the exchange.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect(authorizeUrl).toString()));
		awaitAsyncTask();
		assertTrue(activity.isFinishing());
		// RESULT_FIRST_USER, with TWITTER_AUTHENTICATION_DONE set, is how this activity reports
		// success to its caller.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(TwitterAuthenticationActivity.TWITTER_AUTHENTICATION_DONE, false));
		SocialNetworksInformation saved = PreferencesHandler.LoadSocialNetworksInformation(context);
		assertTrue(saved.isTwitterActive);
		assertTrue(saved.isFacebookActive);
		assertEquals(server.accessTokens.get(saved.accessToken.getToken()), saved.accessToken.getTokenSecret());
	}

	@Test
	public void inAppSignInFailuresAreShownAndCloseWithNoResult() throws Exception {
		TwitterAuthenticationActivity activity = Robolectric.buildActivity(TwitterAuthenticationActivity.class).setup().get();
		awaitAsyncTask();
		WebView webView = activity.findViewById(R.id.web_view);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "soltedor://SocialCountdown?oauth_verifier=guessed");
		awaitAsyncTask();
		assertFailedAndClosed(activity);
		assertFalse(PreferencesHandler.LoadSocialNetworksInformation(context).isTwitterActive);

		// The request token itself is refused.
		System.setProperty("twitter.oauth.url", server.url() + "/missing");
		// This base matches none of the server's three contexts, so the request token is refused
		// before any page loads.
		activity = Robolectric.buildActivity(TwitterAuthenticationActivity.class).setup().get();
		awaitAsyncTask();
		assertFailedAndClosed(activity);
	}

	private static void assertFailedAndClosed(Activity activity) {
		// Both failures give the same toast and close with RESULT_CANCELED.
		assertEquals("Twitter authorization failed!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	// Fetches the authorize URL as a browser would and gives back where it redirects.
	private static Uri redirect(String authorizeUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl).openConnection();
		// The Location header, the app's callback, is the wanted result, so it must not be
		// followed.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return Uri.parse(connection.getHeaderField("Location"));
	}

	// Waits for the AsyncTask already queued, then runs its onPostExecute.
	private static void awaitAsyncTask() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this latch opens only after the
		// queued background work has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The ten-second limit makes a stuck task fail the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// onPostExecute is posted to the main looper, so idling it delivers the task's result to
		// the activity.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
