/*
 * Tests the catalog, lot, bid, favourites and image popup screens under Robolectric. Server state
 * is seeded and read back through direct calls under SERVER. Each test builds its screens, waits
 * for their asynchronous loads with await or awaitList, and then checks the views and the intents
 * the screens start. The helpers chain together: lot opens a LotActivity and waits for its
 * content, bidIntentFromLot takes the intent its bid button starts, and bid walks a
 * BidIntentActivity through both of its steps. watching reads a lot back from the server to see
 * whether a user follows it.
 */
package com.calbevo.damonlineapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.actionbarsherlock.widget.SearchView;

import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogLotBidFavoritesTest extends ServerTestSupport {

	/**
	 * Base of the bid.php, favorites.php and lot.php calls that the tests make directly to seed
	 * and check the server.
	 */
	static final String SERVER = "http://app.auction.example/";

	@Test
	public void catalogListsLotsWithAmountsBidStatesAndHeaderAndSearchNarrowsThem() throws Exception {
		// Lot 101 gets user 1's bid of 500 with an auto bid up to 900. Lot 102 gets user 1's 300
		// and then a higher 350 under another user's code. So the catalog should show one leading
		// auto-bid lot, one outbid lot, and a third lot the test expects as cancelled.
		logIn(1, "anna@example.com", "code-anna");
		get(SERVER + "bid.php?lot_id=101&auth_key=code-anna&bid_amount=500&autobid_amount=900");
		get(SERVER + "bid.php?lot_id=102&auth_key=code-anna&bid_amount=300&autobid_amount=");
		get(SERVER + "bid.php?lot_id=102&auth_key=code-bo&bid_amount=350&autobid_amount=");

		// setup drives the screen to resumed and visible, but the list fills later, which is why
		// awaitList is used.
		ActivityController<CatalogActivity> c = Robolectric.buildActivity(CatalogActivity.class,
				new Intent().putExtra("auction_id", 1)).setup();
		CatalogActivity a = c.get();
		ListView list = awaitList(a);
		assertEquals("Paintings and prints", text(a.getWindow().getDecorView(), R.id.catalog_auction_header));
		assertEquals(3, list.getAdapter().getCount());

		View leading = list.getAdapter().getView(0, null, list);
		assertEquals("Oil on canvas, harbour view", text(leading, R.id.catalog_description));
		// A regex is used instead of equality because non-word characters may follow each figure.
		// The message argument shows the actual text if the check fails.
		assertTrue(text(leading, R.id.catalog_amount), text(leading, R.id.catalog_amount).matches("DKK 500,00\\W* / EUR 66,67\\W*"));
		assertEquals("Catalog A-1", text(leading, R.id.catalog_code));
		assertEquals("Auto", text(leading, R.id.catalog_bid_now_text));
		// The wrapper's background carries the row's bid state: green for leading here, red for
		// outbid, and black for cancelled.
		assertEquals(R.drawable.byd_smgrn, background(leading, R.id.catalog_image_wrapper));

		View outbid = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.byd_smred, background(outbid, R.id.catalog_image_wrapper));
		assertEquals("Bid", text(outbid, R.id.catalog_bid_now_text));
		View cancelled = list.getAdapter().getView(2, null, list);
		assertEquals(R.drawable.byd_smblk, background(cancelled, R.id.catalog_image_wrapper));
		assertEquals(R.drawable.cancelled, shadowOf(((ImageView) cancelled.findViewById(R.id.catalog_image))
				.getDrawable()).getCreatedFromResId());

		// The options menu is built into a RoboMenu, so its items can be found and selected
		// without an action bar on screen.
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.info));
		assertEquals("http://auction.example/auction/auction_info/1",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		// The search view is the first child of the frame that wraps the second menu item's action
		// view.
		SearchView search = (SearchView) ((ViewGroup) menu.getItem(1).getActionView()).getChildAt(0);
		// Submitting "etching" should leave only lot 102, whose code is Catalog A-2.
		search.setQuery("etching", true);
		// The filter may finish later, so the count is polled instead of being read at once.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Catalog A-2", text(list.getAdapter().getView(0, null, list), R.id.catalog_code));

		// Position 0 of the filtered list must map back to lot 102, not to the first lot of the
		// full list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent lot = shadowOf(a).getNextStartedActivity();
		assertEquals(102, lot.getIntExtra("lot_id", 0));
		assertEquals(1, lot.getIntExtra("auction_id", 0));

		c.recreate(); // a rotation
		// The new instance after recreate shows all three lots again, without the earlier search.
		assertEquals(3, awaitList(c.get()).getAdapter().getCount());
		c.pause().stop();
	}

	/**
	 * Builds a LotActivity for the given lot and auction. It returns the controller only once
	 * content_frame is visible, which the tests take as the lot's data having arrived.
	 */
	private ActivityController<LotActivity> lot(int lot_id, int auction_id) throws Exception {
		ActivityController<LotActivity> c = Robolectric.buildActivity(LotActivity.class,
				new Intent().putExtra("lot_id", lot_id).putExtra("auction_id", auction_id)).setup();
		LotActivity a = c.get();
		await(() -> a.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
		return c;
	}

	@Test
	public void lotShowsItsDetailsBidStateAndWatchAndItsPinFlipsTheWatchOnTheServer() throws Exception {
		// User 1's bid of 500 without an auto bid, plus the same user's watch on lot 101, give the
		// leading, watched state that the screen should show.
		logIn(1, "anna@example.com", "code-anna");
		get(SERVER + "bid.php?lot_id=101&auth_key=code-anna&bid_amount=500&autobid_amount=");
		get(SERVER + "favorites.php?action=add&lot_id=101&user_id=1");
		ActivityController<LotActivity> c = lot(101, 1);
		LotActivity a = c.get();
		View v = a.getWindow().getDecorView();
		assertEquals("Oil on canvas, harbour view", text(v, R.id.lot_description));
		assertEquals("Paintings and prints", text(v, R.id.lot_auction_header));
		assertEquals("Catalog A-1", text(v, R.id.lot_catalognumber));
		assertTrue(text(v, R.id.lot_amounts).startsWith("DKK 500,00"));
		assertFalse(text(v, R.id.lot_remaining_time).isEmpty());
		// The image pager is found by the id equal to the hash of "VP"; a count of 1 means one
		// image page for this lot.
		assertEquals(1, ((ViewPager) a.findViewById("VP".hashCode())).getAdapter().getCount());

		// coming back to the lot asks the server again, with the screen's menu in place by now
		c.pause().resume();
		// loder turning non-visible marks the second load as finished; only after that are the bid
		// button and the pin icon checked.
		await(() -> a.findViewById(R.id.loder).getVisibility() != View.VISIBLE);
		assertEquals(R.drawable.byd_grn, background(v, R.id.lot_bid_button_wrapper));
		// Parentmenu is the activity's ABS menu; the pin icon shows the watch state and is active
		// while the user watches the lot.
		com.actionbarsherlock.view.MenuItem pin = a.Parentmenu.findItem(R.id.pin);
		assertEquals(R.drawable.ic_action_pin_active, shadowOf(pin.getIcon()).getCreatedFromResId());

		// Each pin press flips the watch on the server. The test polls lot.php through watching
		// until the change lands, and then checks that the icon followed.
		a.onOptionsItemSelected(pin);
		await(() -> !watching(1, 101));
		assertEquals(R.drawable.ic_action_pin, shadowOf(pin.getIcon()).getCreatedFromResId());
		a.onOptionsItemSelected(pin);
		await(() -> watching(1, 101));
		c.pause().stop();
	}

	@Test
	public void tapOnALotImageOpensThePopupThatFetchesTheLotsImagesOfItsOwnAuction() throws Exception {
		Robolectric.buildActivity(MyActivity.class).setup();
		// Lot 301 belongs to auction 3, so the popup should fetch images for that auction.
		ActivityController<LotActivity> c = lot(301, 3);
		ViewPager pager = (ViewPager) c.get().findViewById("VP".hashCode());
		// The pager's page view exists only after its adapter has loaded, so the test waits for
		// the image view before clicking it.
		await(() -> pager.findViewById(R.id.full_lot_image) != null);
		pager.findViewById(R.id.full_lot_image).performClick();
		Intent popup = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop();
		// The popup receives lot ids as a string array, here only "301".
		assertArrayEquals(new String[] {"301"}, popup.getStringArrayExtra("lot_images"));
		BigImagesActivity a = Robolectric.buildActivity(BigImagesActivity.class, popup).setup().get();
		ImageView image = (ImageView) a.findViewById(R.id.full_lot_image);
		// The drawable moving away from the placeholder resource shows that the popup fetched and
		// set the real image.
		await(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
		clickText(a, "Close");
		assertTrue(a.isFinishing());
	}

	/**
	 * Opens the lot in auction 1, presses its bid button and returns the intent that was started.
	 * It fails unless that intent targets BidIntentActivity.
	 */
	private Intent bidIntentFromLot(int lot_id) throws Exception {
		ActivityController<LotActivity> c = lot(lot_id, 1);
		c.get().findViewById(R.id.lot_bid_button_wrapper).performClick();
		Intent bid = shadowOf(c.get()).getNextStartedActivity();
		c.pause().stop();
		assertEquals(BidIntentActivity.class.getName(), bid.getComponent().getClassName());
		return bid;
	}

	/**
	 * Walks one bid screen through both steps: Continue must reveal step2 before Place bid is
	 * pressed.
	 */
	private BidIntentActivity bid(Intent fromLot, String amount, String auto) {
		BidIntentActivity a = Robolectric.buildActivity(BidIntentActivity.class, fromLot).setup().get();
		// timer is a java.util.Timer on the screen; cancelling it keeps its countdown from acting
		// while the test types and clicks.
		a.timer.cancel();
		((EditText) a.findViewById(R.id.intent_bid_amount)).setText(amount);
		((EditText) a.findViewById(R.id.intent_autobid_amount)).setText(auto);
		clickText(a, "Continue");
		assertEquals(View.VISIBLE, a.findViewById(R.id.step2).getVisibility());
		clickText(a, "Place bid");
		return a;
	}

	@Test
	public void bidThatTheServerTakesReturnsOkAndOneItRefusesShowsItsErrorsAndStepOne() throws Exception {
		logIn(1, "anna@example.com", "code-anna");
		Intent fromLot = bidIntentFromLot(101);

		// A fresh bid screen pre-fills the amount; with no bids yet on lot 101 here, 500 is
		// expected.
		BidIntentActivity first = Robolectric.buildActivity(BidIntentActivity.class, fromLot).setup().get();
		first.timer.cancel();
		assertEquals("500", ((EditText) first.findViewById(R.id.intent_bid_amount)).getText().toString());

		// 500 with an auto bid of 700 is accepted. The confirmation shows DKK 500, the screen
		// finishes with RESULT_OK, and lot.php then names user 1 as both bidder and highest auto
		// bidder.
		BidIntentActivity taken = bid(fromLot, "500", "700");
		assertTrue(text(taken.getWindow().getDecorView(), R.id.do_bid_amount).contains("DKK 500"));
		await(taken::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(taken).getResultCode());
		String lot = get(SERVER + "lot.php?lot_id=101&user_id=1");
		assertTrue(lot, lot.contains("\"lot_bid\":500,\"lot_bidder\":1,\"auto_bid\":700,\"max_auto_bidder\":1"));

		// The same 500 is now refused, since the server asks for at least 600. The screen goes
		// back to step1, hides step2, shows the server's message as a toast and stays open.
		BidIntentActivity refused = bid(fromLot, "500", "");
		await(() -> refused.findViewById(R.id.step1).getVisibility() == View.VISIBLE);
		assertEquals("The bid must be at least 600 DKK\n", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, refused.findViewById(R.id.step2).getVisibility());
		assertFalse(refused.isFinishing());

		// A screen left through Cancel and then destroyed must have cancelled its timer. Timer
		// shows this by throwing IllegalStateException on any later schedule.
		ActivityController<BidIntentActivity> cancelled = Robolectric.buildActivity(BidIntentActivity.class, fromLot).setup();
		clickText(cancelled.get(), "Cancel");
		cancelled.pause().stop().destroy();
		assertThrows(IllegalStateException.class, () -> cancelled.get().timer.schedule(new TimerTask() {
			public void run() {}
		}, 0)); // its countdown ended with it

		// With the server stopped the bid request fails. The screen must still hide loder and
		// leave confirm_do_bid enabled for another try.
		server.stop();
		BidIntentActivity failed = bid(fromLot, "700", "");
		await(() -> failed.findViewById(R.id.loder).getVisibility() != View.VISIBLE);
		assertTrue(failed.findViewById(R.id.confirm_do_bid).isEnabled());
	}

	@Test
	public void screensLeftBeforeTheServerAnswersTakeTheAnswerQuietly() throws Exception {
		logIn(1, "anna@example.com", "code-anna");
		// The block holds the server object's lock while the catalog, favourites and auctions
		// screens are built and destroyed.
		synchronized (server) { // the server answers once the screens are gone
			Robolectric.buildActivity(CatalogActivity.class, new Intent().putExtra("auction_id", 1)).setup().pause().stop().destroy();
			Robolectric.buildActivity(FavoritesActivity.class).setup().pause().stop().destroy();
			Robolectric.buildActivity(AuctionsActivity.class, new Intent().putExtra("parameters", "active")).setup().pause().stop().destroy();
		}
		// until is one second from now, the time given to the late answers.
		long until = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > until); // the answers reach the screens' handlers
	}

	@Test
	public void favoritesListWatchedLotsUnderTheirAuctionsHeaderAndOpenThem() throws Exception {
		// User 1 watches lots 201 and 102; user 2's watch on 101 must not appear in this list.
		logIn(1, "anna@example.com", "code-anna");
		get(SERVER + "favorites.php?action=add&lot_id=201&user_id=1");
		get(SERVER + "favorites.php?action=add&lot_id=102&user_id=1");
		get(SERVER + "favorites.php?action=add&lot_id=101&user_id=2");

		FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = awaitList(a);
		// The four rows are each auction header followed by its watched lots: Paintings and prints
		// with lot 102, then Silver and glass with lot 201.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Paintings and prints", text(list.getAdapter().getView(0, null, list), R.id.auction_header));
		assertEquals("Etching, old town square", text(list.getAdapter().getView(1, null, list), R.id.catalog_description));
		assertEquals("Silver and glass", text(list.getAdapter().getView(2, null, list), R.id.auction_header));
		View silver = list.getAdapter().getView(3, null, list);
		assertEquals("Lot C-1", text(silver, R.id.catalog_code));

		// Position 3 is the lot under the second header; the click must start lot 201 together
		// with its own auction, 2.
		list.performItemClick(silver, 3, 0);
		Intent lot = shadowOf(a).getNextStartedActivity();
		assertEquals(201, lot.getIntExtra("lot_id", 0));
		assertEquals(2, lot.getIntExtra("auction_id", 0));
	}

	@Test
	public void loggedOutBidAsksToLogInAndLotsHomeClosesTheCatalogToo() throws Exception {
		// User id 0 with an empty name and code is the logged-out state, so the bid button should
		// lead to LoginActivity.
		logIn(0, "", "");
		ActivityController<LotActivity> c = lot(102, 1);
		LotActivity a = c.get();
		a.findViewById(R.id.lot_bid_button_wrapper).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The home item sets result code 1 on the lot screen. A catalog that receives result 1
		// finishes as well, so home leaves both screens.
		a.onOptionsItemSelected(a.Parentmenu.findItem(R.id.home));
		assertEquals(1, shadowOf(a).getResultCode());
		c.pause().stop();

		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class,
				new Intent().putExtra("auction_id", 1)).setup().get();
		// onActivityResult is called directly with result 1, the code the lot's home press sets.
		catalog.onActivityResult(10, 1, null);
		assertTrue(catalog.isFinishing());
	}

	/**
	 * Reads lot.php for the user and lot and looks for is_watching YES in the JSON text.
	 * Exceptions become AssertionError so that the method can be used inside an await lambda.
	 */
	private boolean watching(int user, int lot) {
		try {
			return get(SERVER + "lot.php?lot_id=" + lot + "&user_id=" + user).contains("\"is_watching\":\"YES\"");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
