package soltedor.products.android.downcounter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.auth.AccessToken;

/**
 * Runs the Twitter OAuth flow inside a WebView and intercepts the redirect to TWITTER_CALLBACK_URL
 * instead of leaving the app.
 */
public class TwitterAuthenticationActivity extends Activity {
	
	private CommonsHttpOAuthConsumer consumer;
	private OAuthProvider provider;
	private WebView webView;
	private AccessToken twitterAccessToken ;
	
	private String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private String TWITTER_CALLBACK_URL = "soltedor://SocialCountdown";
	
	public static final String TWITTER_AUTHENTICATION_DONE = "twitter_authentication_done";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_auth_activity);
		
		webView = findViewById(R.id.web_view);
		twitterAccessToken = null; 
		
	}
	
	private void completeAuthenticationRequest(Uri uri) {
		new AccessTokenAsyncTask().execute(uri);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume without a token starts over with a new consumer and provider. Coming back
		// before the exchange finishes requests a fresh token, while the exchange keeps its own.
		if(twitterAccessToken == null){
			openAuthenticationURL();
		}
	
	}
	
	private void openAuthenticationURL() {		
		consumer = new CommonsHttpOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		provider = newOAuthProvider();
		
		// Token requests run in AsyncTasks so the network calls stay off the UI thread.
		new RequestTokenAsyncTask().execute(null, null, null);

	}
	
	/**
	 * A provider for Twitter's three OAuth endpoints, for this screen and MainActivity alike. The
	 * system property twitter.oauth.url points the app at another OAuth server.
	 */
	static OAuthProvider newOAuthProvider() {
		String oauthUrl = System.getProperty("twitter.oauth.url", "https://api.twitter.com/oauth");
		return new DefaultOAuthProvider(
				oauthUrl + "/request_token",
				oauthUrl + "/access_token",
				oauthUrl + "/authorize");
	}
	
	private class RequestTokenAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			String authUrl = null;
			
			try {
				authUrl = provider.retrieveRequestToken(consumer, TWITTER_CALLBACK_URL);
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
			
			return authUrl;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null result means retrieveRequestToken threw. The user is told, and the screen
			// closes with no result for the caller.
			if(result != null){
				
				Toast.makeText(TwitterAuthenticationActivity.this, "Please authorize this app!", Toast.LENGTH_LONG).show();
				
				webView.setWebViewClient(new TwitterAuthenticationClient());
				webView.loadUrl(result);
			}else{
				Toast.makeText(TwitterAuthenticationActivity.this, "Twitter authorization failed!", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		
		
	}
	
	private class AccessTokenAsyncTask extends AsyncTask<Uri, String, Boolean>{
		// Taken when the callback arrives, so a resume that makes new ones can't swap them mid-exchange
		private final CommonsHttpOAuthConsumer consumer = TwitterAuthenticationActivity.this.consumer;
		private final OAuthProvider provider = TwitterAuthenticationActivity.this.provider;
		
		@Override
		protected Boolean doInBackground(Uri... uris) {
			// The verifier comes from the callback query. It must be exchanged with the same
			// consumer and provider that got the request token.
			String verifier = uris[0].getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
			
			try{
				
				provider.retrieveAccessToken(consumer, verifier);
				
				twitterAccessToken = new AccessToken(consumer.getToken(), consumer.getTokenSecret());
				
				Intent intent = new Intent();
				intent.putExtra(TWITTER_AUTHENTICATION_DONE, true);
				// RESULT_FIRST_USER plus this extra is what the caller receives once finish runs in
				// onPostExecute.
				setResult(RESULT_FIRST_USER, intent);
				
				if(twitterAccessToken != null){
					saveSettings();
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			
			return true;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(!result){
				Toast.makeText(TwitterAuthenticationActivity.this, "Twitter authorization failed!", Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}
	
	/**
	 * The stored settings are loaded first and only the Twitter fields are overwritten, so the
	 * saved Facebook flag is kept.
	 */
	private void saveSettings() {
		SocialNetworksInformation socialNetworksInformation = PreferencesHandler.LoadSocialNetworksInformation(getApplicationContext());
		
		if (twitterAccessToken != null) {
			
			socialNetworksInformation.isTwitterActive = true;
			socialNetworksInformation.accessToken = twitterAccessToken;
		} else {
			socialNetworksInformation.isTwitterActive = false;
		}
		
		PreferencesHandler.SaveSocialNetworksInformation(getApplicationContext(), socialNetworksInformation);
		
	}
	
	// Intercepts the OAuth callback redirect and finishes the token exchange
	class TwitterAuthenticationClient extends WebViewClient{
		
		public TwitterAuthenticationClient() {
			
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the custom scheme. The token exchange
			// then runs in an AsyncTask.
			if(url != null && url.startsWith(TWITTER_CALLBACK_URL)){
				
				Uri uri = Uri.parse(url);
				completeAuthenticationRequest(uri);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}

}
