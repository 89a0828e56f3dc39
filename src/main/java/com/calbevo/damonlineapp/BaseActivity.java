/*
 * Sets up a screen whose main menu lies behind the content and slides over when the home button is
 * pressed. The constructor stores a title resource that onCreate applies. onCreate then fills
 * menu_frame with a MainMenuFragment and calls the menuWillOpen hook each time the menu opens.
 * onCreate must run super first so that the behind view and the support fragment manager exist.
 */
package com.calbevo.damonlineapp;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * A screen with the main menu behind its content; the action bar's home button slides it open.
 */
public class BaseActivity extends SlidingFragmentActivity {

	/**
	 * Title string resource given to the constructor; it is applied only in onCreate.
	 */
	private int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, new MainMenuFragment())
				.commit();

		// Every opening of the sliding menu calls menuWillOpen. Here that does nothing, so an
		// override can act before the menu shows.
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				menuWillOpen();
			}
		});
		// The home button's press reaches onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Called as the menu opens.
	 */
	public void menuWillOpen() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; any other item falls through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
