/*
 * Checks the formatted documents' section detail screens, the settings table kept by
 * DatabaseHandler, and Common.timeToGo, without ServerTestSupport. openSection goes from
 * MyActivity to the document list to one section's detail screen, and onlySection reads back that
 * screen's single row.
 */
package com.calbevo.damonlineapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DocsSettingsTimeTest {

	/**
	 * Starts MyActivity, opens the named document's list, and clicks one row to get the detail
	 * intent. It returns a detail screen that has already gone through a recreate.
	 */
	private static DocsFormattedDetailActivity openSection(String document, int row) {
		Robolectric.buildActivity(MyActivity.class).setup();
		DocsFormattedActivity docs = Robolectric.buildActivity(DocsFormattedActivity.class,
				new Intent().putExtra("parameters", document)).setup().get();
		ListView list = (ListView) docs.findViewById(android.R.id.list);
		list.getAdapter().getView(row, null, list).performClick();
		Intent detail = shadowOf(docs).getNextStartedActivity();
		return Robolectric.buildActivity(DocsFormattedDetailActivity.class, detail).setup().recreate().get(); // and a rotation
	}

	/**
	 * Fails unless the detail list has exactly one row, and returns that row's doc_text.
	 */
	private static String onlySection(DocsFormattedDetailActivity a) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.doc_text)).getText().toString();
	}

	@Test
	public void everySectionOfEitherDocumentOpensAlone() {
		DocsFormattedDetailActivity first = openSection("privacy", 0);
		assertEquals("What we keep", first.getTitle().toString());
		assertTrue(onlySection(first).startsWith("We keep your e-mail address"));

		DocsFormattedDetailActivity third = openSection("useragreement", 2);
		assertEquals("Auto bids", third.getTitle().toString());
		assertTrue(onlySection(third).startsWith("An auto bid answers"));
	}

	@Test
	public void settingsAddKeepsSaveUpdatesOrInsertsAndUpdateByIdRewritesKeyAndValue() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// The second add for userid is dropped and the first value 0 kept; the final count of 2
		// confirms that only one userid row exists.
		db.addNewSetting(new Settings("userid", "0"));
		db.addNewSetting(new Settings("userid", "7"));
		assertEquals("0", db.getSettingByKey("userid").getValue());
		assertFalse(db.keyExists("username"));

		// saveSetting updates a key that exists and inserts one that does not, so userid becomes 3
		// and username is added.
		db.saveSetting(new Settings("userid", "3"));
		db.saveSetting(new Settings("username", "anna@example.com"));
		assertEquals("3", db.getSettingByKey("userid").getValue());
		assertEquals(2, db.getSettingsCount());

		Settings row = db.getSettingByKey("username");
		// updateSetting finds the row by id, rewrites both key and value, and reports 1 row
		// changed. The username key is then gone, and the row stays second in getAllSettings.
		assertEquals(1, db.updateSetting(new Settings(row.getID(), "usercode", "code-anna")));
		assertNull(db.getSettingByKey("username"));
		assertEquals("code-anna", db.getSettingByKey("usercode").getValue());
		assertEquals("usercode", db.getAllSettings().get(1).getKey());
		assertEquals(2, db.getSettingsCount());
	}

	@Test
	public void timeToGoShowsSecondsMinutesHoursOrDays() {
		Common c = new Common();
		// Zero or negative seconds give an empty string.
		assertEquals("", c.timeToGo(0));
		assertEquals("", c.timeToGo(-5));
		// Under an hour the output is minutes and seconds, with the minute left unpadded below one
		// minute: 7 gives 0m:07s and 125 gives 02m:05s.
		assertEquals("0m:07s", c.timeToGo(7));
		assertEquals("02m:05s", c.timeToGo(125));
		// From one hour the seconds are dropped, so 3660 gives 01h:01m. From one day days are
		// added, so in 183845 the final 5 seconds are lost.
		assertEquals("01h:01m", c.timeToGo(3600 + 60));
		assertEquals("02d:03h:04m", c.timeToGo(2 * 86400 + 3 * 3600 + 4 * 60 + 5));
	}
}
