/*
 * Settings screen where the user turns Facebook and Twitter posting on or off with two checkboxes.
 * Ticking Facebook opens the SDK login dialog, and LoginDialogListener ticks the box once it
 * succeeds. Ticking Twitter fetches an OAuth request token in the background and opens the
 * authorize page with an ACTION_VIEW intent; the redirect to the callback URL comes back through
 * onNewIntent and is exchanged for an access token. saveSettings writes the switches and the
 * Twitter token through PreferencesHandler, and the Facebook token and expiry go to default shared
 * preferences.
 */
package soltedor.products.android.downcounter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import soltedor.products.helper.Helper;

import twitter4j.auth.AccessToken;

public class MainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// ///////////////FACEBOOK
	// //////////////////////////////////////////////////////
	private static final String TAG = "MainActivity";
	/**
	 * Permissions requested from Facebook on each login dialog.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };

	private Facebook mFacebook;
	private CheckBox facebookCheckBox;
	/**
	 * Set when the Facebook dialog opens; each listener callback and onStop clear it.
	 */
	private boolean facebook_authorizing;

	private CheckBox twitterCheckBox;
	// //////////////TWITTER
	// ////////////////////////////////////////////////////
	private CommonsHttpOAuthConsumer consumer;
	private OAuthProvider provider;
	/**
	 * Non-null only while Twitter is active; a null here makes onResume untick the box and
	 * saveSettings record Twitter as off.
	 */
	private AccessToken twitterAccessToken;
	private String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private String TWITTER_CALLBACK_URL = "soltedor://SocialCountdown";

	/**
	 * True while code sets the checkboxes itself, so onCheckedChanged ignores those changes and
	 * starts no login or save.
	 */
	boolean isLoadingSettings = false;

	private Resources res;
	
	private boolean isLoggingEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		Button btnSave = findViewById(R.id.BtnSave);
		btnSave.setOnClickListener(this);

		facebookCheckBox = findViewById(R.id.FacebookCheckbox);
		facebookCheckBox.setOnCheckedChangeListener(this);

		twitterCheckBox = findViewById(R.id.TwitterCheckBox);
		twitterCheckBox.setOnCheckedChangeListener(this);

		// Runs after the listeners are attached, so the restored states rely on isLoadingSettings
		// to avoid starting logins.
		loadSettings();
		res = getResources();

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String token = prefs.getString(StringConstants.FACEBOOK_TOKEN, "");
		// Restores the token and expiry that LoginDialogListener stored, so an earlier Facebook
		// login is handed to the SDK again.
		long FacebookTokenExpires = prefs.getLong("FacebookTokenExpires", -1);

		mFacebook.setAccessExpires(FacebookTokenExpires);
		mFacebook.setAccessToken(token);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (twitterAccessToken == null) {
			// Not muted, so this re-enters onCheckedChanged with isChecked false, which clears the
			// token and saves Twitter as off.
			twitterCheckBox.setChecked(false);
		}
	}

	@Override
	protected void onStop() {
		if (facebook_authorizing) {
			facebook_authorizing = false;
		}
		super.onStop();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (!isLoadingSettings) {
			switch (buttonView.getId()) {
			case R.id.FacebookCheckbox:
				if (isChecked) {
					if (!mFacebook.isSessionValid()) {
						Log.d("MyMainActivity", "log-in");
						// log-in
						facebookCheckBox.setChecked(false);
						facebook_authorizing = true;
						mFacebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
					}

				} else {
					// The Facebook token in default preferences is left in place; only the switch
					// is saved as off.
					saveSettings();
				}
				break;

			case R.id.TwitterCheckBox:
				// Offline, only a toast shows. The box keeps its new state, and onResume unticks
				// it later if no token is held.
				if (Helper.isNetworkAvailable(this)) {
					if (isChecked) {
						// New consumer and provider each time. onNewIntent finishes the exchange
						// with these same fields, so they must be the ones that fetched the
						// request token.
						consumer = new CommonsHttpOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
						provider = TwitterAuthenticationActivity.newOAuthProvider();

						// The request token is fetched off the UI thread, and the browser opens when it arrives.
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								try {
									return provider.retrieveRequestToken(consumer, TWITTER_CALLBACK_URL);
								} catch (OAuthMessageSignerException e) {
									e.printStackTrace();
								} catch (OAuthNotAuthorizedException e) {
									e.printStackTrace();
								} catch (OAuthExpectationFailedException e) {
									e.printStackTrace();
								} catch (OAuthCommunicationException e) {

									e.printStackTrace();
								}
								// Any caught failure returns null, which onPostExecute treats as
								// failure.
								return null;
							}

							@Override
							protected void onPostExecute(String authUrl) {
								if (authUrl != null) {
									Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));

									Toast.makeText(MainActivity.this, "Please authorize this app!", Toast.LENGTH_LONG).show();
									startActivity(myIntent);
								} else {
									Toast.makeText(MainActivity.this, "Twitter authorization failed!", Toast.LENGTH_LONG).show();
									// Re-enters the listener unmuted, which clears the token and
									// saves Twitter as off.
									twitterCheckBox.setChecked(false);
								}
							}
						}.execute();
					} else {
						// With the token null, the save below records Twitter as off. The stored
						// token strings remain, because the save skips a null token.
						twitterAccessToken = null;
					}

				} else {
					Toast.makeText(this, res.getText(R.string.no_network_available), Toast.LENGTH_SHORT).show();
				}
				

				// Unticking saves whether or not the network check passed.
				if (!isChecked) {
					saveSettings();
				}
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		
		Log.d("MyMainActivity", "social : newIntent");
		
		Uri uri = intent.getData();

		// Only intents whose data starts with the callback URL are handled; any others are
		// ignored.
		if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
			String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
			// The access token is fetched off the UI thread. It arrives after onResume has unchecked
			// the box for want of a token, so the box is checked again with events muted.
			new AsyncTask<Void, Void, AccessToken>() {
				private Exception error;

				@Override
				protected AccessToken doInBackground(Void... params) {
					try {
						// The provider stores the access token and secret on consumer, and the
						// next line reads them from there.
						provider.retrieveAccessToken(consumer, verifier);

						return new AccessToken(consumer.getToken(), consumer.getTokenSecret());
					} catch (Exception e) {
						error = e;
						return null;
					}
				}

				@Override
				protected void onPostExecute(AccessToken accessToken) {
					if (accessToken != null) {
						twitterAccessToken = accessToken;
						isLoadingSettings = true;
						twitterCheckBox.setChecked(true);
						isLoadingSettings = false;
						// Saved here because the box was set with events muted, so the listener
						// saved nothing.
						saveSettings();
					} else {
						// error holds whatever doInBackground caught.
						Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}.execute();
		}
	}

	private void loadSettings() {
		isLoadingSettings = true;

		SocialNetworksInformation socialNetworksInformation = PreferencesHandler
				.LoadSocialNetworksInformation(getApplicationContext());

		// Only a token saved with Twitter active counts as held; otherwise onResume unchecks the box.
		twitterAccessToken = socialNetworksInformation.isTwitterActive ? socialNetworksInformation.accessToken : null;

		twitterCheckBox.setChecked(socialNetworksInformation.isTwitterActive);
		facebookCheckBox.setChecked(socialNetworksInformation.isFacebookActive);

		isLoadingSettings = false;
	}

	private void saveSettings() {
		SocialNetworksInformation socialNetworksInformation = new SocialNetworksInformation();

		// Twitter counts as active only with both a token and a ticked box. A ticked box with no
		// token saves Twitter as off.
		if (twitterAccessToken != null && twitterCheckBox.isChecked()) {

			socialNetworksInformation.isTwitterActive = true;
			socialNetworksInformation.accessToken = twitterAccessToken;
		} else {
			socialNetworksInformation.isTwitterActive = false;
		}
		if (facebookCheckBox.isChecked()) {
			socialNetworksInformation.isFacebookActive = true;

		} else {
			socialNetworksInformation.isFacebookActive = false;
		}

		PreferencesHandler.SaveSocialNetworksInformation(getApplicationContext(), socialNetworksInformation);
	}

	@Override
	public void onClick(View v) {
		// The Save button stores the current states and closes the screen.
		saveSettings();
		finish();
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			facebook_authorizing = false;
			// save social settings
			String token = mFacebook.getAccessToken();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(StringConstants.FACEBOOK_TOKEN, token);
			editor.putLong("FacebookTokenExpires", mFacebook.getAccessExpires());
			// commit writes synchronously, so the token is stored before the box is ticked below.
			editor.commit();

			// Unmuted, so this re-enters onCheckedChanged; a new login starts there only if
			// isSessionValid is false.
			facebookCheckBox.setChecked(true);

			saveSettings();
		}

		public void onFacebookError(FacebookError e) {
			// On error or cancel the box stays unticked, as it was set before the dialog opened.
			facebook_authorizing = false;
		}

		public void onError(DialogError e) {
			facebook_authorizing = false;
		}

		public void onCancel() {
			facebook_authorizing = false;
		}
	}

}
