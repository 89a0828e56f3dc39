/*
 * Hosts one auctions list for the filter passed in the "parameters" intent extra, and titles the
 * screen with a string resource whose name is built from that filter. onCreate creates the
 * AuctionsFragment. onResume reloads it with an empty search, and the action-bar search view
 * reloads it with the submitted query, so the fragment field must be set before either can fire.
 * Pressing back opens MyActivity and closes this screen.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.lang.reflect.Field;

public class AuctionsActivity extends BaseActivity {

	AuctionsFragment auctionsfragment;
	private EditText search;
	
	ProgressBar pb = null;

	public AuctionsActivity() {
		super(R.string.title_auctions_activity);
	}

	public void hidePB()
	{
		pb.setVisibility(View.VISIBLE);
	}
	public void resubmitDone()
	{
		// Turns off the action bar's indeterminate progress spinner.
		setSupportProgressBarIndeterminateVisibility(false); 
	}  

	@Override
	public void onBackPressed() {
		// Back starts MyActivity explicitly and finishes this screen instead of using the default
		// back handling.
		Intent home = new Intent(this, MyActivity.class);
		startActivity(home);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action_type =  intent.getStringExtra("parameters");
		setContentView(R.layout.content_frame);
		
		// Title resource is looked up by name from the action type
		int titleId = R.string.title_bar;
		try {
		    Class res = R.string.class;
		    // For action_type "x" this reads the field title_bar_auctions_x by reflection. If no
		    // such field exists, for example when the extra is missing and the name ends in
		    // "null", the lookup throws and titleId stays title_bar.
		    Field field = res.getField("title_bar_auctions_"+action_type);
		    titleId = field.getInt(null);
		}
		catch (Exception e) {
		    Log.e("MyTag", "Failure to get title id.", e);
		}
		
		setTitle(titleId);
		// Kept in a field because onResume and the search listener both call resubmit on it.
		auctionsfragment = new AuctionsFragment(action_type);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, auctionsfragment).commit();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.action);
	}

	@Override
	public void onResume() {

		super.onResume();
		// An empty string means no search filter, so each return to this screen reloads the whole
		// filtered list.
		auctionsfragment.resubmit("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getResources().getString(R.string.search));

		// Item id 0, order 1; the search view stays collapsed behind the icon until tapped.
		menu.add(Menu.NONE, 0, 1, R.string.search)
		.setIcon(R.drawable.ic_action_search)
		.setActionView(searchView)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {  

			public boolean onQueryTextChange(String newText) { 
				if(newText.length() > 0)
				{  
				}
				return false;  
			}  

			public boolean onQueryTextSubmit(String query) {
				InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before the list reloads with the query.
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

				auctionsfragment.resubmit(query);

				// Returning false leaves the SearchView's own submit handling in place.
				return false;
			}
		});
		return true;    
	}
	@Override
	public boolean onOptionsItemSelected( MenuItem item ){
		boolean rv = false;
		switch ( item.getItemId() ) {

		// The search case consumes the selection; every other item goes to BaseActivity's handler.
		case R.id.search:
			rv = true;
			break;
		default:
			rv = super.onOptionsItemSelected( item );
			break;
		}
		return rv;
	}
}
