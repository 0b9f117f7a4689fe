/*
 * Named string constants. FACEBOOK_TOKEN is the key under which MainActivity and its login
 * listener store and read the Facebook access token in default shared preferences.
 */
package soltedor.products.android.downcounter;

public class StringConstants{
	
	public final static String PREF_NAME="KountDownCallPref";
	
	public final static String TWITTER_ENABLED = "TwitterEnabled";
	public final static String FACEBOOK_ENABLED = "FacebookEnabled";
	
	public final static String TWITTER_TOKEN = "TwitterToken";
	public final static String TWITTER_TOKENSECRET = "TwitterTokenSecret";
	
	
	public final static String FACEBOOK_TOKEN = "FacebookToken";
	public final static String FACEBOOK_USERNAME = "FacebookUsername";
	public final static String FACEBOOK_PASSWORD = "FacebookPassword";
	
}
