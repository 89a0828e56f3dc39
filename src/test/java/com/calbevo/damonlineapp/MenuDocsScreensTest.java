/*
 * Checks the sliding main menu's items for logged-out and logged-in users by opening each item's
 * screen. It also covers log-out, the contact and FAQ documents, the formatted document list,
 * sign-up and WebViewer. The helpers read the menu as a list of labels and tap items by label, so
 * the tests follow the menu text and not fixed positions.
 */
package com.calbevo.damonlineapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuDocsScreensTest extends ServerTestSupport {

	/**
	 * Every test starts from a set-up MyActivity, so whatever it stores at start-up exists before
	 * the screen under test is built.
	 */
	@Before
	public void startTheApp() {
		Robolectric.buildActivity(MyActivity.class).setup();
	}

	/**
	 * The menu is the ListFragment held in menu_frame; its ListView is what the helpers read and
	 * click.
	 */
	private static ListView menuOf(MyActivity a) {
		return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	private static List<String> labels(ListView menu) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			TextView title = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.row_title);
			// Rows without a row_title, the separators, are recorded as "-". This keeps each
			// label's index equal to its adapter position.
			labels.add(title == null ? "-" : title.getText().toString());
		}
		return labels;
	}

	/**
	 * Returns the first row with that label, or -1 if no row has it.
	 */
	private static int position(ListView menu, String label) {
		return labels(menu).indexOf(label);
	}

	private static void tap(ListView menu, String label) {
		int i = position(menu, label);
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, 0);
	}

	@Test
	public void menuShowsTheItemsOfTheLoginStateAndEveryItemOpensItsScreen() throws Exception {
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		ListView menu = menuOf(a);
		// Logged out, the menu has three groups split by separators: auctions, account with Log in
		// and Sign up, and information with the documents and Data sync.
		assertEquals(List.of("Auctions", "Running auctions", "Ended auctions", "-", "Account", "Log in", "Sign up",
				"-", "Information", "Contact us", "Questions and answers", "User agreement", "Privacy policy", "Data sync"), labels(menu));
		openEveryItem(a, menu);
		// Row 2, Ended auctions, closes its group here and gets the bottom rounded background.
		// Logged in, it gets the middle background because another row follows it.
		assertEquals(R.drawable.rounded_list_item_bottom, background(menu.getAdapter().getView(2, null, menu), R.id.row_set));

		logIn(2, "bo@example.com", "code-bo");
		a = Robolectric.buildActivity(MyActivity.class).setup().get();
		menu = menuOf(a);
		List<String> loggedIn = labels(menu);
		assertTrue(loggedIn.toString(), loggedIn.contains("Favourites") && loggedIn.contains("Log out"));
		assertFalse(loggedIn.contains("Log in") || loggedIn.contains("Sign up"));
		assertEquals(R.drawable.rounded_list_item_middle, background(menu.getAdapter().getView(2, null, menu), R.id.row_set));
		View logout = menu.getAdapter().getView(position(menu, "Log out"), null, menu);
		assertEquals("bo@example.com", text(logout, R.id.loggedin_username));
		openEveryItem(a, menu);
	}

	/**
	 * Taps every item except Log out and the separators. The group headers Auctions, Account and
	 * Information start nothing; every other item starts a screen, which is built from its intent,
	 * has its title checked and is waited on.
	 */
	private void openEveryItem(MyActivity a, ListView menu) throws Exception {
		for (String label : labels(menu)) {
			if (label.equals("Log out") || label.equals("-")) continue;
			tap(menu, label);
			Intent started = shadowOf(a).getNextStartedActivity();
			if (label.equals("Auctions") || label.equals("Account") || label.equals("Information")) {
				assertNull(label, started);
				continue;
			}
			// DataSyncActivity must be started by Data sync and by no other item.
			assertEquals(label.equals("Data sync"), started.getComponent().getClassName().equals(DataSyncActivity.class.getName()));
			ActivityController<?> c = Robolectric.buildActivity(
					Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup();
			// The two legal documents are titled in Danish although their labels are English.
			// Favourites and Data sync carry the app's own title, and every other screen takes its
			// menu label.
			String expected = label.equals("User agreement") ? "Brugeraftale"
					: label.equals("Privacy policy") ? "Fortrolighedspolitik" : label;
			assertEquals(label.equals("Favourites") || label.equals("Data sync") ? "DAM Online" : expected,
					c.get().getTitle().toString());
			// The wait ends when the screen has no loder or loder is no longer visible; Sign up
			// passes at once.
			await(() -> c.get().findViewById(R.id.loder) == null
					|| c.get().findViewById(R.id.loder).getVisibility() != View.VISIBLE || label.equals("Sign up"));
			c.pause().stop();
		}
	}

	@Test
	public void logOutClearsTheStoredUserAndShowsTheLoggedOutMenu() {
		logIn(1, "anna@example.com", "code-anna");
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		ListView menu = menuOf(a);
		// Log out resets userid to 0 and clears the name and code. The same menu list then
		// switches to the logged-out items without a new activity.
		tap(menu, "Log out");
		DatabaseHandler db = new DatabaseHandler(a);
		assertEquals("0", db.getSettingByKey("userid").getValue());
		assertEquals("", db.getSettingByKey("username").getValue());
		assertEquals("", db.getSettingByKey("usercode").getValue());
		assertTrue(labels(menu).contains("Log in"));
		assertFalse(labels(menu).contains("Log out"));
	}

	@Test
	public void docsShowTheContactsAndAnHtmlDocument() {
		// The contactus parameter fills a list of two contacts, the first with a name, a position
		// and a picture.
		DocsActivity contacts = Robolectric.buildActivity(DocsActivity.class,
				new Intent().putExtra("parameters", "contactus")).setup().get();
		assertEquals("Contact us", contacts.getTitle().toString());
		ListView list = (ListView) contacts.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View anna = list.getAdapter().getView(0, null, list);
		assertEquals("Anna Holm", text(anna, R.id.contact_name));
		assertEquals("Auktionarius", text(anna, R.id.contact_position));
		assertEquals(R.drawable.contact_anna, shadowOf(((ImageView) anna.findViewById(R.id.contact_image))
				.getDrawable()).getCreatedFromResId());

		DocsActivity faq = Robolectric.buildActivity(DocsActivity.class,
				new Intent().putExtra("parameters", "faq")).setup().get();
		assertEquals("Questions and answers", faq.getTitle().toString());
		// faq loads HTML into docviewer through loadDataWithBaseURL; the test looks for one
		// question in that HTML.
		WebView www = (WebView) faq.findViewById(R.id.docviewer);
		assertTrue(shadowOf(www).getLastLoadDataWithBaseURL().data.contains("What is an auto bid?"));
	}

	@Test
	public void formattedDocumentListsItsSections() {
		ActivityController<DocsFormattedActivity> c = Robolectric.buildActivity(DocsFormattedActivity.class,
				new Intent().putExtra("parameters", "useragreement")).setup();
		c.recreate(); // a rotation
		// After a rotation the user agreement still lists its three sections; the second is
		// numbered 2 and is titled A bid binds.
		ListView list = (ListView) c.get().findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("2", text(second, R.id.doc_number));
		assertEquals("A bid binds", text(second, R.id.doc_text));
	}

	@Test
	public void signupLoadsItsPageAndItsMenuItemSubmitsIt() {
		SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
		WebView www = (WebView) a.findViewById(R.id.signupwww);
		// Sign-up loads its page into signupwww, and the signup menu item then runs the page's
		// doSubmit through a javascript: URL.
		assertEquals("https://signup-portal.example/signup.app.php", shadowOf(www).getLastLoadedUrl());
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.signup));
		assertEquals("javascript:doSubmit()", shadowOf(www).getLastLoadedUrl());
	}

	@Test
	public void webViewerShowsItsUrl() {
		// The url extra must reach the web view's loadUrl unchanged.
		WebViewer a = Robolectric.buildActivity(WebViewer.class,
				new Intent().putExtra("url", "http://auction.example/auction/auction_info/3")).setup().get();
		assertEquals("http://auction.example/auction/auction_info/3",
				shadowOf((WebView) a.findViewById(R.id.webviewer)).getLastLoadedUrl());
	}
}
