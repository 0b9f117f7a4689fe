package soltedor.products.android.downcounter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the settings screen as Android's launcher would, with Robolectric as the host, and prints
 * what it shows. Its name keeps it out of the plain test run: mvn test -Dtest=MainActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher {

	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println(view.getClass().getSimpleName() + " " + activity.getResources().getResourceEntryName(view.getId())
					+ ": " + ((TextView) view).getText() + state);
		}
	}
}
