/*
 * Shows one auction lot. On each resume it fetches the lot's JSON and fills the description,
 * price, catalog number, image pager and bid button, then starts a one-second countdown that
 * reloads the lot when it reaches zero. doRequest is the hub: its success callback writes the
 * shared fields (row, item, remaining_time_total, is_cancelled, isFavorite) that the timer, the
 * bid button handler and the pin toggle read later. The options menu must exist before a load
 * completes, because the callback sets the pin icon through Parentmenu. A returned bid result
 * triggers a reload and marks the screen as changed, which the up button reports to the caller as
 * RESULT_OK.
 */
package com.calbevo.damonlineapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotActivity extends SherlockFragmentActivity {

	/**
	 * Kept from onCreateOptionsMenu so the load callback and doFave can swap the pin icon; it is
	 * null until the menu is built.
	 */
	Menu Parentmenu;
	
	/**
	 * Raw JSON of the last successful load, passed whole to the bid screen.
	 */
	String responseString;
	JSONObject row;
	JSONArray rowimages;
	
	int lot_id = 0;
	int auction_id = 0;
	
	ViewPager vp = null;	
	Timer timer;
	
	List<String> lotimages_array = new ArrayList<String>();
	
	/**
	 * Seconds left until the lot closes; set from the server on each load and decremented once per
	 * timer tick.
	 */
	int remaining_time_total = 0;
	
	Catalog item;
	
	/**
	 * Set after a bid screen returns RESULT_OK; it decides which result the up button hands back.
	 */
	Boolean valuechanged = false;
	Boolean isFavorite = false;
	Boolean is_loggedin = false;
	
	int userid = 0;

	/**
	 * Stays null until the first load parses the flag, so a bid_intent call before then unboxes
	 * null and lands in its catch.
	 */
	Boolean is_cancelled;
	
	Common c = new Common();
	
	/**
	 * Reads the stored user id, then fetches the lot asynchronously. All UI filling happens in the
	 * success callback; the progress bar is shown here and hidden in both callbacks.
	 */
	public void doRequest(){	
		
		
		//-- Get the stored user id
		DatabaseHandler db = new DatabaseHandler(this);
		Settings val = db.getSettingByKey("userid");
		// The stored value must parse as an integer; 0 or below means logged out.
		userid = Integer.parseInt(val.getValue());

		is_loggedin = userid > 0;
		
	
		AsyncHttpClient client = new AsyncHttpClient();
	
		ProgressBar pb = (ProgressBar) findViewById(R.id.loder);
		pb.setVisibility(View.VISIBLE);	 
				
	
		String newurl = "http://app.auctions.example/lot.php?lot_id="+this.lot_id;		

		// The user id is sent only when logged in, so the server can report is_watching and my_bid
		// for that user.
		if(userid > 0){
			newurl = newurl + "&user_id="+userid;
		}
		
		client.get(newurl, new JsonResponseHandler() {
			
		    @Override    	
		    public void onSuccess(JSONObject response) {
		    
		        responseString = response.toString();
		        	    
			    try{
			    	    	
			        row = response.getJSONObject("row");
			        
			        response.getString("is_watching");
			        
			        rowimages = response.getJSONArray("rowimages");
					
			        // Any missing key throws here and skips the rest of this block, so the
			        // cancelled flag and remaining time keep their values from the previous load.
			        item = new Catalog(row.getString("description"), row.getInt("lot_id"), row.getInt("auction_id"), row.getString("catalog_number"), "" , row.getInt("lot_bid"),row.getInt("lot_bidder"),row.getInt("auto_bid"),row.getInt("max_auto_bidder"),row.getInt("next_bid"),row.getInt("increment"),response.getDouble("euro_value"),response.getString("is_watching").equals("YES"),row.getInt("my_bid"));

			        isFavorite = item.iswatching;
			        
			        int time_remaining = 0;
			        
			        // Uses the later of the two deadlines: with extended_seconds 120 and
			        // auction_end_time_seconds 90 the countdown starts at 120.
			        if(row.getInt("extended_seconds") > row.getInt("auction_end_time_seconds")){
			        	time_remaining = row.getInt("extended_seconds"); 
			        }else{
			        	time_remaining = row.getInt("auction_end_time_seconds");
			        }
			        
			        remaining_time_total = time_remaining;
			        
			        
			        String flag = row.getString("flag");
			                
			        if(flag.equals("cancelled")){
			        	is_cancelled = true;
			        }else{
			        	is_cancelled = false;
			        }
			     
			        
			        ProgressBar pb = (ProgressBar) findViewById(R.id.loder);			          					    	
			    	pb.setVisibility(View.INVISIBLE);			      
			      
			        
			    }catch(JSONException e){
			    	Log.i("exception",e.getLocalizedMessage());
			    }
			    
			    try{
			    	
			    	// Cleared on each load so a reload does not append the new image names after
			    	// the old ones.
			    	lotimages_array.clear();
			        
			        TextView description = (TextView) findViewById(R.id.lot_description);
			        description.setText(item.description);			
			        
			        
			           
		            // Converts the DKK bid to euros by dividing by the rate: a bid of 7450 at a
		            // rate of 7.45 gives 1000.
		            double euroamount = item.lot_bid/item.euro_value;
		            
		            // German grouping and decimals without a currency symbol
		            final NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
		            DecimalFormat dfn = (DecimalFormat) n;
		            final DecimalFormatSymbols decimalFormatSymbols = dfn.getDecimalFormatSymbols();
		            // Blanking the symbol keeps German grouping and decimals, so 7450 prints with
		            // the digits 7.450,00; the amounts text below adds its own DKK and EUR labels.
		            decimalFormatSymbols.setCurrencySymbol("");
		            dfn.setDecimalFormatSymbols(decimalFormatSymbols);
		            String formatted_bid_amount = n.format(item.lot_bid);
		            String formatted_euroamount = n.format(euroamount);
		            
		            TextView auction_header = (TextView) findViewById(R.id.lot_auction_header);			        
		            auction_header.setText(row.getString("auction_header"));
		                 
		            TextView remaining_time = (TextView) findViewById(R.id.lot_remaining_time);			
		            
		            TextView catalog_number = (TextView) findViewById(R.id.lot_catalognumber);
		            
		            
		            // A cancelled lot shows zero amounts, no countdown and a single "cancelled"
		            // entry in the pager instead of the lot images.
		            if(is_cancelled == true){
			        	formatted_bid_amount = "0";
			        	formatted_euroamount = "0";
			        	remaining_time.setText("");
			        	lotimages_array.add("cancelled");
			        }else{
			        	remaining_time.setText(c.timeToGo(remaining_time_total));	
			        	
			        	if(rowimages != null){
				        	for (int i=0; i < rowimages.length(); i++) {
				        		String item = rowimages.getString(i);
					       	 	// Every ".jpg" in the name is removed, so "12_1.jpg" becomes
					       	 	// "12_1" before it reaches the image fragments.
					       	 	item = item.replace(".jpg", "");
				        		lotimages_array.add( item );
					        }
			        	}
			        
			        }			               

		            TextView amounts = (TextView) findViewById(R.id.lot_amounts);
		            amounts.setText("DKK "+formatted_bid_amount+" / EUR "+formatted_euroamount);
		            
		            String[] lotimages = lotimages_array.toArray(new String[lotimages_array.size()]);
		            // A new adapter is built on every load, replacing the pages from the previous
		            // one.
		            vp.setAdapter(new BigImagesPagerAdapter(getSupportFragmentManager(),lotimages,auction_id));
		            vp.setCurrentItem(0);
		            CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.mini_pager_titles);
		            mIndicator.setViewPager(vp);
		            
		            
		            
		            catalog_number.setText("Catalog "+item.catalog_code);
							
					// If the options menu has not been created yet, the NullPointerException from
					// here is caught below, and the rest of this block, including the timer start,
					// is skipped.
					MenuItem pin = Parentmenu.findItem(R.id.pin);
					if(item.iswatching == true){
						pin.setIcon(R.drawable.ic_action_pin_active);
					}else{
						pin.setIcon(R.drawable.ic_action_pin);						
					}
					
					View bb = findViewById(R.id.lot_bid_button_wrapper);
					
					TextView cbtext = (TextView) findViewById(R.id.dobidtext);
					
					// Button background for a logged-in user: green when they hold the top bid,
					// red when they have bid but been outbid, and black when there is no bid or
					// they have not bid.
					if(is_loggedin == true){

						if(item.lot_bid > 0){
	
							if(item.lot_bidder == userid){
								bb.setBackgroundResource(R.drawable.byd_grn);
							}else if(item.my_bid > 0){
								bb.setBackgroundResource(R.drawable.byd_red);
							
							}else{
								bb.setBackgroundResource(R.drawable.byd_blk);	
							}
						}else{
							bb.setBackgroundResource(R.drawable.byd_blk);							
						}
						
						//Swap text to auto
						if(userid == item.auto_bidder){
							cbtext.setText(R.string.auto);
						}
					}
					
					// A closed lot overrides any colour chosen above, whether or not the user is
					// logged in.
					if(remaining_time_total < 1){
						bb.setBackgroundResource(R.drawable.byd_blk);	
						cbtext.setText(R.string.lot_closed);
					}
	
					// Cancels the previous countdown before starting a new one, so repeated loads
					// never leave two timers decrementing the same counter.
					if(timer != null){
						timer.cancel();
					}
					
					timer = new Timer();		
					runTimer();			
									          			    
			    }
			    catch(JSONException e){
			    	Log.i("exception",e.getLocalizedMessage());
			    }
			    catch(NullPointerException nullpointer){
			    	if(nullpointer.getLocalizedMessage() != null){
			    		Log.i("exception",nullpointer.getLocalizedMessage());
			    	}
			    }
			    catch(Exception e){
			    	Log.i("exception",e.getLocalizedMessage());
			    }
			    
			    
			    // Runs even when parsing failed, so the content frame always becomes visible after
			    // a successful response.
			    View v = findViewById(R.id.content_frame);
	            v.setVisibility(View.VISIBLE);	 
	            
	            
	            ProgressBar pb = (ProgressBar) findViewById(R.id.loder);
		        pb.setVisibility(View.INVISIBLE);
		        // The up arrow appears only after a load has succeeded; onCreate starts with it
		        // off.
		        enableHomeAsBack();
				
		    }
		    
		    @Override
		    public void onFailure(Throwable e, JSONObject errorResponse) {
		    	ProgressBar pb = (ProgressBar) findViewById(R.id.loder);
		    	pb.setVisibility(View.INVISIBLE);
		    }
		    
		});

	}
	
	//-- Called on activity created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lot_expanded);		
		auction_id = 1;
		Intent intent = getIntent();
	    // Both ids default to 0 when the launching intent lacks them.
	    lot_id = intent.getIntExtra("lot_id",0);
	    auction_id = intent.getIntExtra("auction_id",0);
	    
	    vp = (ViewPager)findViewById(R.id.mini_pager);
	    // FragmentPagerAdapter tags its fragments by the pager's view id, so a fixed id keeps
	    // those tags consistent across recreations.
	    vp.setId("VP".hashCode());

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.back);
	}
	
	public void enableHomeAsBack(){		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	 boolean retval = true;
    	 Intent returnIntent = new Intent();
    	 switch (item.getItemId()) {

        // The platform up button finishes with RESULT_OK only when a bid changed something, so the
        // caller knows whether to refresh.
        case android.R.id.home:
    		if(valuechanged == true){
        		setResult(RESULT_OK, returnIntent);  
        	}else{
        		setResult(RESULT_CANCELED, returnIntent);        
        	}
    		
    		finish();
    		return retval;
    	case R.id.info:
    		
            Intent wv = new Intent(this,WebViewer.class);
            wv.putExtra("url", "http://auctions.example/auction/auction_info/"+auction_id);
            startActivity(wv);
            
            break;
            
    	// The app's own home item answers with RESULT_FIRST_USER, which is distinct from the two
    	// results the up button sends.
    	case R.id.home:
    		
    		setResult(RESULT_FIRST_USER, returnIntent); 
    		finish();
    		break;
    		
    	case R.id.pin:
    		
    		doFave();  
    		break;
    	 }
    	 // Every case except the platform up button also reaches the superclass handler, whose
    	 // value becomes the return value.
    	 retval = super.onOptionsItemSelected(item);
    	 return retval;
    }
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	    // The menu variant follows is_loggedin as last set by doRequest, and the menu object is
	    // kept for later icon changes.
	    if(is_loggedin == true){
	    	   getSupportMenuInflater().inflate(R.menu.lot_expanded_loggedin, menu);        	    		
	    	}else{
	    		getSupportMenuInflater().inflate(R.menu.lot_expanded, menu);
	    	}
 	   	Parentmenu = menu;
 	   	return true;
	  }
	 
	public void bid_intent(View v){		
		
		
		try{
		
			// Cancelled lots take no action. The user id is read again from storage rather than
			// from the field.
			if(is_cancelled == false){
			
				DatabaseHandler db = new DatabaseHandler(this);
				Settings val = db.getSettingByKey("userid");
				int userid = Integer.parseInt(val.getValue());
	
				if(userid > 0){
		    		Intent i = new Intent(this,BidIntentActivity.class);
		    		i.putExtra("lot_details",responseString);
		    		i.putExtra("remaining_time_total", remaining_time_total);		    		
		    		// Request code 1 is the one onActivityResult matches to reload after a bid.
		    		startActivityForResult(i,1);
				}else{
					Intent l = new Intent(this, LoginActivity.class);
					// When not logged in, this opens the login screen instead of the bid screen.
					l.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(l);
				}
			}
		}catch(Exception e){
			Log.i("exception","error");
		}
		
	}
	
	/**
	 * Requires timer to be a fresh, uncancelled Timer. Ticks start immediately and repeat every
	 * second; each posts an empty message to a Handler bound to the thread that called runTimer,
	 * so the decrement and text update run there, not on the timer thread.
	 */
	public void runTimer(){
	    
	    	timer.scheduleAtFixedRate(new TimerTask() {
	    	    
	    	    private Handler updateUI = new Handler() {
	    	        @Override
	    	        
	    	        public void dispatchMessage(Message msg) {
	    	            super.dispatchMessage(msg);

	    	             // The first tick fires at once, so a server value of 3 shows 2, then 1,
	    	             // then 0, one second apart, and reaching 0 starts a reload. A value
	    	             // already at 0 or below steps past zero and does not reload.
	    	             remaining_time_total--;
	    	            TextView remaining_time = (TextView) findViewById(R.id.lot_remaining_time);
	    	            remaining_time.setText(c.timeToGo(remaining_time_total));
	    	            
	    	            if(remaining_time_total == 0){
	    	            	doRequest();
	    	            }
	    	            
	    	        }
	    	    };

	    	    @Override
	    	    public void run() {
	    	        try{
	    	            updateUI.sendEmptyMessage(0);
	    	        }
	    	        catch (Exception e) {
	    	            e.printStackTrace();
	    	        }
	    	    }
	    	},0, 1000L);
	}
		 
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on every resume, which also refreshes the lot after the user returns from other
		// screens.
		if(c.isNetworkAvailable(this)==true){				
			doRequest();
		}else{
			Toast.makeText(this, R.string.NoInternetData, 2000).show();			
		}
	}
	
	@Override
	public void onStop(){
	     super.onStop();
	      
	     try{
	    	// Throws when no load has succeeded yet and timer is still null; the catch keeps
	    	// onStop from failing.
	    	timer.cancel(); 
	     }catch(Exception e){
	    	 Log.i("exception","errorOnStop");
	     }
	}
	 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 
            switch (requestCode){
                case 1: {
                        // A successful bid reloads the lot and marks the screen changed for the up
                        // button's result.
                        if (resultCode == RESULT_OK){
                        	if(c.isNetworkAvailable(this)==true){
                        		doRequest();
                        		valuechanged = true;
                        	}
                        }
                        break;
                }
            }

    }
    
    /**
     * Flips the pin icon and local flag first, then sends add or remove to match the new state.
     * The request's response is not handled, so the icon shows the user's choice rather than the
     * server's answer. For logged-out users only the icon changes.
     */
    protected void doFave(){
    	
    	if(isFavorite == true){
    		Parentmenu.findItem(R.id.pin).setIcon(R.drawable.ic_action_pin);
    		isFavorite = false;
    	}else{
    		Parentmenu.findItem(R.id.pin).setIcon(R.drawable.ic_action_pin_active);
    		isFavorite = true;
    	}
    	
		//-- Get the stored user id
		DatabaseHandler db = new DatabaseHandler(this);
		Settings val = db.getSettingByKey("userid");
		int userid = Integer.parseInt(val.getValue());

		if(userid > 0){
			// The time parameter is in whole seconds since the epoch.
			long currentTimeStamp = System.currentTimeMillis()/1000;
	    	String newurl = "http://app.auctions.example/favorites.php?action="+(isFavorite ? "add" : "remove")+"&lot_id="+lot_id+"&user_id="+userid+"&salt="+"SALT_PLACEHOLDER"+"&time="+currentTimeStamp;
	    	
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(newurl, new JsonHttpResponseHandler() {
	    	
			});   
			
		}
    	
    }
        
    
    /**
     * Creates one FullImageViewFragment per image name up front, each given the auction id and the
     * full name list; the page count equals the number of names.
     */
    public class BigImagesPagerAdapter extends FragmentPagerAdapter {
    	
    	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    	private String[] lot_images;
    	
    	public BigImagesPagerAdapter(FragmentManager fm,String[] lot_images,int auction_id) {
            super(fm); 
            
            for(String item : lot_images){            	            	
            	mFragments.add(new FullImageViewFragment(item,auction_id,0,lot_images));
    		}

    	}
        @Override
        public int getCount() {
            return mFragments.size();
        }
        
        @Override
        public Fragment getItem(int position) {
        	return mFragments.get(position);
        }
        
    }
}
