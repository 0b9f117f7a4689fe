package soltedor.products.android.downcounter;

/**
 * Plain holder of one countdown event, stored by PreferencesHandler under the event's ID.
 */
public class EventInformation {
	
	public String title;
	public int day;
	public int month;
	public int year;
	public int minute;
	public int hour;
	
	public boolean isFacebookEnabled;
	public boolean isTwitterEnabled;
	
	public String tweetPrefix;
	public String tweetPostFix;
	public String facebookPrefix;
	public String facebookPostFix;
	
	public String imagePath;
	public String imageThumbnailPath;
}
