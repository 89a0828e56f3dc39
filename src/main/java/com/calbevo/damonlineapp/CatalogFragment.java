/*
 * Shows an auction's lots as a list, each with a live countdown. doSubmit fetches the catalog
 * JSON, filtered by the search query and tagged with the logged-in user id, then builds newItem
 * rows, installs a fresh MenuAdapter and restarts a one-second Timer. Each tick posts to the
 * updateUI handler, which lowers every lot's remaining seconds and redraws the list. getView
 * colours each row from its bidder fields and starts a new fetch when a row reaches zero. The host
 * activity calls resubmit for searches and resumes, and onStop cancels the timer.
 */
package com.calbevo.damonlineapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnozo.shutterbug.FetchableImageView;
import com.loopj.android.http.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogFragment extends ListFragment{
	/**
	 * Replaced on every successful load. A cancelled Timer cannot be scheduled again, so runTimer
	 * may only run after a new Timer has been created.
	 */
	Timer timer;
	MenuAdapter mAdapter;
	String searchquery = "";
	/**
	 * Null until the first successful response; ticks only start after a load, so the handler
	 * never walks a null list.
	 */
	ArrayList<newItem> catalog_list;
	String auctionheader = "";
	Boolean is_loggedin = false;
	/**
	 * Read from the local settings on every doSubmit; a value of 0 or less counts as logged out.
	 */
	int user_id = 0;
	int seconds = 0;
	int auction_ending = 0;
	public int auction_id;

	Common common;
	public CatalogFragment() {
		this(0);
	}
	public  CatalogFragment(int auction_id) {
		this.auction_id = auction_id;
		common = new Common();
	}
	@Override
	public void onStop() {
		super.onStop();
		if(timer != null){
			timer.cancel();
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void runTimer() 
	{ 
		// Fires at once and then every 1000 ms on the Timer's own thread; sending a message hands
		// the work to updateUI, so the list and adapter are changed on the handler's thread.
		timer.scheduleAtFixedRate(new TimerTask() 
		{ 
			public void run() 
			{ 
				try{
				  updateUI.sendEmptyMessage(0);
				}catch (Exception e) {
				  e.printStackTrace(); 
				 }
			} 
	    }, 0, 1000); 
	} 
	
	// Counts every lot's remaining time down by one second and redraws the list
	private Handler updateUI = new Handler(){ 	
		@Override 
		 public void dispatchMessage(Message msg) {
			 super.dispatchMessage(msg);

			 for (newItem item : catalog_list) {

				 // Values keep falling below zero after a lot ends; getView treats anything under
				 // 1 as closed.
				 item.end_time_seconds--;
			 
			 }
		 mAdapter.notifyDataSetChanged();
	} 
	 
	 
	};
	
	
	/**
	 * Needs the fragment to be attached, since getActivity and the loder view are used at once. It
	 * also needs a userid settings row whose value parses as an integer.
	 */
	public void doSubmit() {
        AsyncHttpClient client = new AsyncHttpClient();
        // define strings for relative paths to request and data
        String newurl; 
        ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.loder);
		pb.setVisibility(View.VISIBLE);

        DatabaseHandler db = new DatabaseHandler(getActivity());
        Settings userid = db.getSettingByKey("userid");
        user_id = Integer.parseInt(userid.getValue());
        is_loggedin = user_id > 0;
        
		newurl = "http://app.auction.example/catalog.php?auction_id="+auction_id;

		if(!searchquery.equals("")){
			newurl += "&filterwith="+Uri.encode(searchquery);
		}
		if(is_loggedin){
			newurl +="&user_id="+userid.getValue();
		}
		
		
		// Appends the current time in whole seconds, so URLs built in different seconds always
		// differ; two calls within the same second share the value.
		long seed = System.currentTimeMillis() / 1000;
		newurl +="&seed="+seed;
		
		client.get(newurl, new JsonResponseHandler() {
		    @Override
		    public void onSuccess(JSONObject response) {
		    	if (getActivity() == null) return; // the screen was left before the answer came
		    	try {
		    		// Do stuff with the JSON
			    	
			    	 JSONArray rows = response.getJSONArray("rows");
			    	 Double convertion = response.getDouble("euro_value");
			    	 ArrayList<newItem> new_list = new ArrayList<newItem>();
			    	 auctionheader = response.getString("auction_header");
			    	 
	    			if (rows != null) { 
	    				for (int i=0;i<rows.length();i++){ 
	    					JSONObject row = rows.getJSONObject(i);
	    					if(row != null){
		    					String lbl = row.getString("description");
		    					String lotid = row.getString("lot_id");
		    					int bid_amount = row.getInt("lot_bid");
		    					String catalog_code = row.getString("catalog_number");
		    					String flag = row.getString("flag");
		    					//format bid_amount
						       
						        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
						        DecimalFormatSymbols symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
						        symbols.setCurrencySymbol("");
						        ((DecimalFormat)format).setDecimalFormatSymbols(symbols);
						        // Divides the bid by the response's euro_value and formats both
						        // numbers with German separators and a blanked currency sign; for
						        // example, a bid of 750 with euro_value 7.5 reads as 750,00 and
						        // 100,00.
						        double euroamount = bid_amount/convertion;
						        String formatted_bid_amount  = format.format(bid_amount);
						        String formatted_euroamount  = format.format(euroamount);
						        
		    					auction_ending = response.getInt("auction_end_time_seconds");
		    					int extended_time = row.getInt("extended_seconds");
		    					String amounts_text = "DKK " + formatted_bid_amount + " / EUR " + formatted_euroamount;
		    					
		    					// A lot whose auction clock has passed but that has extended
		    					// seconds counts those down instead. For example, -5 with 120
		    					// extended gives 120, while -5 with 0 extended stays -5 and the
		    					// row shows as closed.
		    					int ending_in_seconds =  auction_ending;
		    					
		    					if(auction_ending < 0 && extended_time > 0)
		    						ending_in_seconds = extended_time;
		    					int end_view_seconds = response.getInt("auction_end_view_seconds");
		    					new_list.add(new newItem(
		    							lbl,
		    							bid_amount,
		    							amounts_text, 
		    							Integer.parseInt(lotid),
		    							catalog_code,
		    							Boolean.valueOf(flag.equals("cancelled")),
		    							row.getInt("lot_bidder"),
		    							row.getInt("my_bid"),
		    							row.getInt("max_auto_bidder"),
		    							ending_in_seconds,
		    							extended_time,
		    							end_view_seconds
									));
	    					}
	    				}
	    				// The list and adapter are replaced rather than merged, so rows that a
	    				// filtered response leaves out disappear.
	    				catalog_list = new_list;
	    				mAdapter =  new MenuAdapter(getActivity(), catalog_list);
	    				setListAdapter(mAdapter);
	    				mAdapter.notifyDataSetChanged();
	    				// Cancelling the old timer before creating a new one keeps a single tick
	    				// source; without it, each reload would add another decrement per second.
	    				if(timer !=null){
	    					timer.cancel();
	    				}
	    				timer = new Timer();
	    				
	    				runTimer();
	    				Activity activity = getActivity();
	    				// Only a CatalogActivity host gets the up arrow and header text.
	    				if(activity instanceof CatalogActivity){
	    					((CatalogActivity) activity).enableHomeAsBack();
	    					((CatalogActivity) activity).updateHeaderBar(auctionheader);
	    				}
			           
	    			}
			    		 		    		
		    	}catch ( JSONException e){
		    		Log.i("exeption",e.getLocalizedMessage());
		    	}
		    	catch (Exception e) {
		    		Log.i("exeption",e.getLocalizedMessage());
				}
		    	// Runs after either catch, so the spinner is hidden even when parsing fails.
		    	ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.loder);
				pb.setVisibility(View.INVISIBLE);
		    }
            // When error occured
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
            	if (getActivity() == null) return;
            	ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.loder);
				pb.setVisibility(View.INVISIBLE);            	
            }
		});
	}
	
	
	/**
	 * Stores the query before fetching so that doSubmit uses it; an empty string means no filter.
	 * With no network it only shows a toast, and the old list stays.
	 */
	public void resubmit(String newsearchstring){
		searchquery = newsearchstring;
		
		if (common.isNetworkAvailable(this.getActivity())){
			doSubmit();
		}else{
			Toast.makeText(getActivity(), R.string.NoInternetData, 2000).show();
		}
		
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getView set each row view's id to its lot id, so v.getId() gives the lot to open.
		// Starting through the activity with code 10 makes CatalogActivity.onActivityResult
		// receive the result.
		Intent lotview = new Intent(v.getContext(),LotActivity.class);
		lotview.putExtra("lot_id", v.getId());
		lotview.putExtra("auction_id", auction_id);
		getActivity().startActivityForResult(lotview, 10);
		
	}
	public class MenuAdapter extends ArrayAdapter<newItem> {
        public MenuAdapter(Context context,ArrayList<newItem> list_items) {
            // Passes 0 as the layout resource because getView inflates catalog_row itself.
            super(context, 0, list_items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
               convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_row, null);
            }
            
            int lot_id = getItem(position).lot_id;
            int lot_bid = getItem(position).bid_amount;
			FetchableImageView thumb_image = (FetchableImageView) convertView.findViewById(R.id.catalog_image);
			
			if(getItem(position).is_cancelled){
				thumb_image.setImageResource(R.drawable.cancelled);
           	}else{
           		thumb_image.setImage("http://auction.example/auction_images/"+auction_id+"/190x144/"+lot_id+".jpg", R.drawable.placeholder);
           	}
            
            TextView title = (TextView) convertView.findViewById(R.id.catalog_description);
            title.setText(getItem(position).label);
            
            TextView amounts = (TextView) convertView.findViewById(R.id.catalog_amount);
            amounts.setText(getItem(position).amounts);
            
            TextView catalogcode =(TextView) convertView.findViewById(R.id.catalog_code);
            
            catalogcode.setText(getResources().getString(R.string.catalog)+" "+getItem(position).catalog_code);
            convertView.setId(getItem(position).lot_id);
    		TextView time_remaining = (TextView) convertView.findViewById(R.id.catalog_row_time_remaining);
            time_remaining.setText(common.timeToGo(getItem(position).end_time_seconds));
            TextView cbtext = (TextView) convertView.findViewById(R.id.catalog_bid_now_text); 
            cbtext.setText(R.string.dobid);
            
            View catalog_image_wrapper = convertView.findViewById(R.id.catalog_image_wrapper);
            // For a logged-in user the frame is green when they lead the lot, red when someone
            // else leads but they have bid, and black otherwise or when there is no bid. The
            // button reads auto when the user is the maximum auto bidder.
            if(is_loggedin){
	            if(lot_bid>0 ){
	            	if(getItem(position).bidder==user_id){
	            		catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smgrn);
	            	}else{
	            		if(getItem(position).mybid>0){
	            			catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smred);
	            		}else catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smblk);
	            	}
	            }else{
	            	catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smblk);
	            }
	            if(user_id==getItem(position).autobidder){
					cbtext.setText(R.string.auto);
				}
            }else{
            	// If not logged in, show do bid
            	cbtext.setText(R.string.dobid);
            }
            
            // A row drawn at exactly 0 stops the ticks and fetches again, and the reload's new
            // Timer resumes counting; rows already below 0 do not trigger this.
            if(getItem(position).end_time_seconds == 0){
            	timer.cancel();
            	doSubmit();
            }
            
            
           
            if(auction_ending<1 && getItem(position).extended_seconds>0){
            }
            
            // Closed lots override the button, frame and amounts set above, so this block must
            // stay after them.
            if( getItem(position).end_time_seconds < 1){
            	cbtext.setText(R.string.lot_closed);
            	catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smblk);
            	amounts.setText("DKK -- / EURO --");
            }
            convertView.setId(lot_id);
            return convertView;
        }
        
    
	}

	/**
	 * Parsed values for one list row. end_time_seconds is the only field changed after
	 * construction, by the handler's ticks.
	 */
	private class newItem {
			public String label;
			public int bid_amount;
			public String amounts;
			public int lot_id;
			public String catalog_code;
			public Boolean is_cancelled;
			public int bidder;
			public int autobidder;
			public int end_time_seconds;
			public int end_view_seconds;
			public int extended_seconds;
			public int mybid;
			
			
			
			public newItem(
					String label,
					int bid_amount,
					String amounts, 
					int lot_id, 
					String catalog_code, 
					Boolean is_cancelled, 
					int bidder, 
					int mybid,
					int autobidder,
					int end_time_seconds, 
					int extended_seconds,
					int end_view_seconds) {
				super();
				this.label = label;
				this.amounts = amounts;
				this.bid_amount = bid_amount;
				this.lot_id = lot_id;
				this.catalog_code = catalog_code;
				this.is_cancelled = is_cancelled;
				this.bidder = bidder;
				this.mybid = mybid;
				this.autobidder = autobidder;
				this.end_time_seconds = end_time_seconds;
				this.extended_seconds = extended_seconds;
				this.end_view_seconds = end_view_seconds;
			}
	}
}
