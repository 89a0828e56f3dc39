package com.calbevo.damonlineapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AuctionServer;

/** Starts the replacement server on the tests' own data, and waits for the app's answers. */
public abstract class ServerTestSupport {

	AuctionServer server;

	@Before
	public void startServer() throws Exception {
		server = new AuctionServer(Path.of("src/test/resources/test-auctions.txt"));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("no answer within 10 s", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits until the screen's list came from the server and its spinner went. */
	static ListView awaitList(Activity a) throws InterruptedException {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		await(() -> list.getAdapter() != null && a.findViewById(R.id.loder).getVisibility() != View.VISIBLE);
		return list;
	}

	static void logIn(int userid, String email, String code) {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.saveSetting(new Settings("userid", "" + userid));
		db.saveSetting(new Settings("username", email));
		db.saveSetting(new Settings("usercode", code));
	}

	/** The text that a row's view shows. */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The drawable resource that a row's view has as its background. */
	static int background(View row, int id) {
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Asks the server directly, as another client would. */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Clicks the view that shows this text, as a person would. */
	static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no visible view shows " + text);
	}
}
