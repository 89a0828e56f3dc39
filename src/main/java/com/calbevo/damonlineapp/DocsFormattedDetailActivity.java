/*
 * Builds a DocsFormattedDetailFragment from two intent extras, the entry index "number" and the
 * document name "parameters", and places it in content_frame. The title starts empty because the
 * fragment sets it to the shown entry's title once it loads. The action bar's Home button only
 * finishes this activity, while the Back key first opens MyActivity and then finishes.
 */
package com.calbevo.damonlineapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows a single numbered entry of the formatted document named by the "parameters" extra.
 */
public class DocsFormattedDetailActivity extends SherlockFragmentActivity
{	
	ProgressBar pb = null;
	
	Common c = new Common();
	
	 public void hidePB() {
			
			pb.setVisibility(pb.VISIBLE);
	}
		
	 public void resubmitDone() {
			setSupportProgressBarIndeterminateVisibility(false);    
	 }
	
	 @Override
	    public void onBackPressed() {
	       Intent home = new Intent(this , MyActivity.class);
	    						
	       startActivity(home);
	       finish();
	    }
	 
	@Override
	public void onCreate(Bundle savedInstanceState)   {
              
        super.onCreate(savedInstanceState);
       
        Intent i = getIntent();
		// These defaults stay when there is no intent; -1 with null makes the fragment list every
		// entry of the useragreement resource.
		int selected_row = -1;
		String document = null;
		if (i != null)
		{
			// A missing extra gives -1, which the fragment treats as showing every entry.
			selected_row = i.getIntExtra("number", -1);
			document = i.getStringExtra("parameters");

		}
		
		
		setContentView(R.layout.content_frame_docs);
	            
                getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, 
                        new DocsFormattedDetailFragment(selected_row, document))
                       
                .commit();
	        
	         
	         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	         getSupportActionBar().setIcon(R.drawable.back); 
	         // The fragment replaces this empty title with the title of the entry it adds.
	         setTitle("");
	    } 
	 
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Only Home is handled here; every other item goes to the superclass.
	        switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            	finish();
	            	return true;
	           
	            
	        }
	        return super.onOptionsItemSelected(item);
	    }
}
