/*
 * Holds the social switches and Twitter token exchanged with PreferencesHandler.
 */
package soltedor.products.android.downcounter;

import twitter4j.auth.AccessToken;

public class SocialNetworksInformation {
	
	public boolean isFacebookActive;
	public boolean isTwitterActive;
	
	public AccessToken accessToken;
}
