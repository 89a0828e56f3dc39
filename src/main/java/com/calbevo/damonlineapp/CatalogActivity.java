/*
 * Hosts a CatalogFragment for the auction id in the launching intent and passes action-bar events
 * to it. Search submissions and every resume reload the list through resubmit, and the info item
 * opens a web page for the auction. Results from the lot screen either reload the list or close
 * this screen. The fragment is created in onCreate, and onResume, the search listener and
 * onActivityResult all depend on it existing.
 */
package com.calbevo.damonlineapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

public class CatalogActivity extends SherlockFragmentActivity {
	CatalogFragment catalogfragment;
	int auction_id = 0;
	Common common = new Common();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.auction_id = this.getIntent().getIntExtra("auction_id", 0);
	    catalogfragment = new CatalogFragment(auction_id);
	    setContentView(R.layout.catalog_frame);
	    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, catalogfragment).commit();

	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    // The back icon stands in as the app icon, while home-as-up stays off until the fragment's
	    // first successful load calls enableHomeAsBack.
	    getSupportActionBar().setIcon(R.drawable.back);
	}
	
	public void updateHeaderBar(String newheader){
	
		TextView tv = (TextView) findViewById(R.id.catalog_auction_header);
		
		tv.setText(newheader);
		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		     finish();
		     return true;
		case R.id.info:
			Intent wv = new Intent(this,WebViewer.class);
			wv.putExtra("url", "http://auction.example/auction/auction_info/"+auction_id);
			startActivity(wv);
		default:
		return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Reloads with an empty query on every resume, which also clears any earlier search
        // filter.
        catalogfragment.resubmit("");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.catalog, menu);
		
		// Place an action bar item for searching.
		final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(this.getResources().getString(R.string.search));
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				if(newText.length()>0){
				}
			    return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Hides the soft keyboard before reloading with the query; returning false leaves
				// the SearchView's default submit handling in place.
				InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				catalogfragment.resubmit(query);
				return false;
			}
			
		});
		menu.add(Menu.NONE, Menu.NONE, 1, "Search")
		.setIcon(R.drawable.ic_action_search)
		.setActionView(searchView)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return true;
		
		
	}
	public void enableHomeAsBack(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the one CatalogFragment uses to open LotActivity. RESULT_OK reloads
		// the list only when a network is up, RESULT_FIRST_USER closes the catalog too, and a
		// cancel changes nothing.
		if(requestCode == 10 ){

			if(resultCode == Activity.RESULT_OK){
				if(common.isNetworkAvailable(this)){
					catalogfragment.doSubmit();
				}
			}else 
				if (resultCode == Activity.RESULT_CANCELED) { 
					
				}else
				if (resultCode == Activity.RESULT_FIRST_USER){
					finish();
				}
		}
	}

}
