/*
 * Shows a formatted document, picked by the "parameters" extra, inside content_frame. The
 * useragreement and privacy values get fixed titles. Pressing Back starts MyActivity and finishes
 * this activity, in place of the default back behaviour.
 */
package com.calbevo.damonlineapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ProgressBar;

public class DocsFormattedActivity extends BaseActivity
{
	 ProgressBar pb = null;
	AuctionsFragment auctionsfragment;
	public DocsFormattedActivity() {
	        super(R.string.title_auctions_activity);
	 }
	
		
	private EditText search;

		
		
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
       
            
            // The extra is required, because the equals calls below throw on null.
            String action_type = getIntent().getStringExtra("parameters");
           // Any other value leaves the title unchanged here.
           if (action_type.equals("useragreement")) {
        	   setTitle("Brugeraftale");
           } 
           if (action_type.equals("privacy")) {
        	   setTitle("Fortrolighedspolitik");
        	   
           } 
            
            setContentView(R.layout.content_frame_docs);
            
                getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, 
                        new DocsFormattedFragment(action_type))
                       
                .commit();
	        
	         
	         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	         getSupportActionBar().setIcon(R.drawable.action); 
	    } 
}
