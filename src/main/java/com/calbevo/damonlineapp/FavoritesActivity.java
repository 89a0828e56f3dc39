/*
 * Puts a new FavoritesFragment into the content frame and turns on the action bar's up arrow with
 * the action icon.
 */
package com.calbevo.damonlineapp;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

public class FavoritesActivity extends BaseActivity {

    MenuItem m_edit, m_delete, m_cancel;
    FavoritesFragment favoritesfragment;

    public FavoritesActivity() {

        super(R.string.title_bar_slide);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        favoritesfragment = new FavoritesFragment();

        // This runs on every onCreate, so after recreation a fresh fragment replaces the restored
        // one and loads the list again.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, favoritesfragment)
                .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.action);
    }
}
