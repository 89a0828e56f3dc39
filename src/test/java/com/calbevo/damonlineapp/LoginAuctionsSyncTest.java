/*
 * Tests login against the test server and the settings it stores, the running and ended auction
 * lists with search and rotation, the no-network toast, and the data sync output. The login and
 * auctions helpers each set up MyActivity first and return the screen built on top of it. Tests
 * then wait on the asynchronous loads with await or awaitList.
 */
package com.calbevo.damonlineapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAuctionsSyncTest extends ServerTestSupport {

	/**
	 * Fills in the username and password and presses Log in. The password field is made the
	 * current focus, as it would be after typing into it.
	 */
	private LoginActivity login(String password) {
		Robolectric.buildActivity(MyActivity.class).setup();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.text_username)).setText("anna@example.com");
		EditText typed = (EditText) a.findViewById(R.id.text_password);
		typed.setText(password);
		shadowOf(a).setCurrentFocus(typed);
		clickText(a, "Log in");
		return a;
	}

	@Test
	public void loginWithRightPasswordStoresTheUserAndFinishes() throws Exception {
		// The right password makes the screen store the server's id, the username and the auth
		// code as settings before it finishes.
		LoginActivity a = login("anna123");
		await(a::isFinishing);
		DatabaseHandler db = new DatabaseHandler(a);
		assertEquals("1", db.getSettingByKey("userid").getValue());
		assertEquals("anna@example.com", db.getSettingByKey("username").getValue());
		assertEquals("code-anna", db.getSettingByKey("usercode").getValue());
	}

	@Test
	public void loginWithWrongPasswordToastsAndStays() throws Exception {
		// A wrong password shows invalid_user as a toast and leaves userid at the 0 set at
		// start-up.
		LoginActivity a = login("wrong");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.invalid_user), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("0", new DatabaseHandler(a).getSettingByKey("userid").getValue());

		// the menu opens over the keyboard, which it hides
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(a.getSlidingMenu().isMenuShowing());

		// With the server stopped the next login fails; loder must hide and the screen must stay
		// open.
		server.stop();
		clickText(a, "Log in");
		await(() -> a.findViewById(R.id.loder).getVisibility() != View.VISIBLE);
		assertFalse(a.isFinishing());
	}

	private ActivityController<AuctionsActivity> auctions(String filter) {
		Robolectric.buildActivity(MyActivity.class).setup();
		return Robolectric.buildActivity(AuctionsActivity.class,
				new Intent().putExtra("parameters", filter)).setup();
	}

	@Test
	public void activeAuctionsListRunningOnesWithCountdownAndSearchNarrowsThem() throws Exception {
		// Auction 1's countdown must be just under or at one day, which timeToGo shows as 23h:59m
		// or 01d:00h:00m; a green bullet marks the auction as running.
		ActivityController<AuctionsActivity> c = auctions("active");
		AuctionsActivity a = c.get();
		assertEquals("Running auctions", a.getTitle().toString());
		ListView list = awaitList(a);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Paintings and prints", text(row, R.id.row_title));
		assertTrue(text(row, R.id.endtime).matches("23h:59m|01d:00h:00m"));
		assertEquals(R.drawable.bullet_green,
				shadowOf(((ImageView) row.findViewById(R.id.activityindicator)).getDrawable()).getCreatedFromResId());

		// A click starts CatalogActivity with the row's auction id, which is 1 for the first row.
		list.performItemClick(row, 0, 0);
		Intent catalog = shadowOf(a).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), catalog.getComponent().getClassName());
		assertEquals(1, catalog.getIntExtra("auction_id", 0));

		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// ABS wraps a collapsible action view in a frame of its own
		((SearchView) ((ViewGroup) menu.getItem(0).getActionView()).getChildAt(0)).setQuery("FURNI", true);
		// The query FURNI matches Danish furniture in spite of the case difference, leaving one
		// row.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Danish furniture", text(list.getAdapter().getView(0, null, list), R.id.row_title));

		c.recreate(); // a rotation
		// The recreated screen reloads both running auctions without the filter.
		assertEquals(2, awaitList(c.get()).getAdapter().getCount());
		c.pause().stop();
	}

	@Test
	public void closedAuctionsListEndedOnesWithOrangeBulletWhileShown() throws Exception {
		ActivityController<AuctionsActivity> c = auctions("closed");
		ListView list = awaitList(c.get());
		// An ended auction shows no countdown text and gets an orange bullet.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Silver and glass", text(row, R.id.row_title));
		assertEquals("", text(row, R.id.endtime));
		assertEquals(R.drawable.bullet_orange,
				shadowOf(((ImageView) row.findViewById(R.id.activityindicator)).getDrawable()).getCreatedFromResId());
		c.pause().stop();
	}

	@Test
	public void auctionsWithoutNetworkSayNoInternetData() {
		Robolectric.buildActivity(MyActivity.class).setup();
		// Only create runs here, so the connectivity shadow can report no active network before
		// the later lifecycle steps, where the screen checks for a network and shows
		// NoInternetData.
		ActivityController<AuctionsActivity> c = Robolectric.buildActivity(AuctionsActivity.class,
				new Intent().putExtra("parameters", "active")).create();
		shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		c.start().postCreate(null).resume();
		assertEquals(c.get().getString(R.string.NoInternetData), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dataSyncPrintsTheAuctionsAndHidesItsSpinner() throws Exception {
		// System.out is swapped for a buffer so that the JSON the sync screen prints can be
		// searched; finally restores it even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Only create is run: loder shows at once and must turn INVISIBLE once the sync answer
			// has been handled.
			DataSyncActivity a = Robolectric.buildActivity(DataSyncActivity.class).create().get();
			assertEquals(View.VISIBLE, a.findViewById(R.id.loder).getVisibility());
			await(() -> a.findViewById(R.id.loder).getVisibility() == View.INVISIBLE);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("\"heading\":\"Silver and glass\""));
	}
}
