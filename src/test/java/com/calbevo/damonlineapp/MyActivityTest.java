/*
 * Checks that MyActivity is the launcher entry and that start-up shows the welcome HTML and stores
 * userid 0. It also checks that the home item toggles the sliding menu.
 */
package com.calbevo.damonlineapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	@Test
	public void launcherShowsHomePageStoresSettingsAndTogglesMenu() {
		// The launcher intent is resolved through the package manager, so the manifest's launcher
		// entry itself is what gets checked.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.calbevo.damonlineapp");
		assertEquals(MyActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0).activityInfo.name);

		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		WebView www = (WebView) a.findViewById(R.id.pretextwv);
		assertTrue(shadowOf(www).getLastLoadDataWithBaseURL().data.contains("Welcome"));
		assertEquals("0", new DatabaseHandler(a).getSettingByKey("userid").getValue());

		SlidingMenu menu = a.getSlidingMenu();
		assertFalse(menu.isMenuShowing());
		// A first home press shows the menu and is reported as handled; a second press hides it
		// again, leaving the SlidingMenu GONE.
		assertTrue(a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
		assertEquals(View.VISIBLE, menu.getVisibility());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(View.GONE, menu.getVisibility());
	}
}
