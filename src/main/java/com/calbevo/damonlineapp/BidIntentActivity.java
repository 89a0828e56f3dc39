/*
 * Runs a three-panel bid flow for one lot. onCreate parses the lot JSON from the "lot_details"
 * extra into a Catalog, shows the entry form (step1) and starts a one-second countdown from the
 * "remaining_time_total" extra. validate_bid checks the typed amounts and switches to the
 * confirmation panel (step2), which shows DKK and EUR values. confirm_do_bid sends the bid with
 * the stored user code, then either finishes with RESULT_OK or returns to the form with the
 * server's errors. Panels change only through setButtonState, and the screen closes with
 * RESULT_CANCELED when the countdown reaches zero or the user cancels.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.loopj.android.http.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidIntentActivity extends SherlockActivity {
	
	/**
	 * Stays null if the extra's JSON cannot be parsed.
	 */
	Catalog item;	
	
	View step1, step2, step3;
	DatabaseHandler db;
	EditText bid_amount, autobid_amount;
	String response; Common c;
	
	JSONObject row;
	JSONArray rowimages;

	int remaining_time_total = 0;
	
	Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bid_intent); 
		Intent fromlot = getIntent();
		
		// A local variable; the response field is not assigned here.
		String response = fromlot.getStringExtra("lot_details"); 
		remaining_time_total = fromlot.getIntExtra("remaining_time_total", 0);
		
		try {
			JSONObject json = new JSONObject(response);
			 
			row = json.getJSONObject("row");
			
			// Built from the nested "row" object plus the top-level euro_value and is_watching.
			// is_watching is true only for exactly "YES", and the fifth argument is always empty.
			item = new Catalog(  
					row.getString("description"),
					row.getInt("lot_id"),
					row.getInt("auction_id"),
					row.getString("catalog_number"),
					"",
					row.getInt("lot_bid"),
					row.getInt("lot_bidder"),
					row.getInt("auto_bid"),
					row.getInt("max_auto_bidder"),
					row.getInt("next_bid"),
					row.getInt("increment"),
					json.getDouble("euro_value"),
					(json.getString("is_watching").equals("YES")),
					row.getInt("my_bid")
					); 
			
		} catch (JSONException e) {
			Log.i("JSONException", e.getLocalizedMessage());
		}
		
		step1 = findViewById(R.id.step1);
		step2 = findViewById(R.id.step2); 
		step3 = findViewById(R.id.step3);
		
		// Only the entry form is visible at start.
		setButtonState(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		setTitle(R.string.bid_intent_header);
		
		showForm();
		c = new Common();
		db = new DatabaseHandler(this);
		// Started after c is assigned, because every tick calls c.timeToGo.
		timer = new Timer();
        runTimer();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so they don't touch a destroyed activity.
		timer.cancel();
	}
	public void runTimer()
	{
		timer.scheduleAtFixedRate(new TimerTask() {
			private Handler updateUI = new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					// Decrements before displaying, and the first tick comes at once. With an
					// extra of 5 the screen shows 4 immediately and reaches 0 four seconds later,
					// which closes it through done_bid. A missing extra starts at 0, goes to -1
					// and never equals 0.
					remaining_time_total--;
					
					TextView remaining_time = (TextView) findViewById(R.id.bid_intent_lot_remaining_time);
					remaining_time.setText(c.timeToGo(remaining_time_total));
					if(remaining_time_total == 0) done_bid(null);
				}
			};
			@Override
			public void run() {
				try {
					updateUI.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 1000);
	}
	public void showForm(){
		
		bid_amount = (EditText) findViewById(R.id.intent_bid_amount);
		autobid_amount = (EditText) findViewById(R.id.intent_autobid_amount);
		try
		{
			// Prefills the bid with the lot's next_bid and clears any autobid, which also resets
			// the form for cancel_bid.
			bid_amount.setText(""+item.next_bid);
			autobid_amount.setText(""); 
		}catch(Exception e){
			Log.i("Exception", e.getLocalizedMessage());
		}
		
		TextView description = (TextView) findViewById(R.id.bid_intent_lot_description);
		description.setText(item.description);
		
		// Converts DKK to EUR by dividing by euro_value; a lot_bid of 745 with euro_value 7.45
		// gives 100.
		double euroamount = item.lot_bid / item.euro_value;
		
		// A German currency format with the symbol set to an empty string yields numbers such as
		// 1.234,50, with dot grouping and a comma decimal.
		NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY); 
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat)n).getDecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("");
      ((DecimalFormat)n).setDecimalFormatSymbols(decimalFormatSymbols);
     String formatted_bid_amount =  n.format((double)item.lot_bid);
     String formatted_euroamount =  n.format(euroamount);

		TextView amounts = (TextView) findViewById(R.id.bid_intent_lot_amounts);
		amounts.setText("DKK "+formatted_bid_amount+" / EUR "+formatted_euroamount);
		

		
	}
	public void setButtonState(int step1state, int step2state, int step3state){
		step1.setVisibility(step1state);
		step2.setVisibility(step2state);
		step3.setVisibility(step3state);
	}
	/**
	 * Does nothing for an empty bid. A bid must parse above zero to proceed, and a negative
	 * autobid is cleared. Non-numeric input throws inside the try, is logged, and leaves the form
	 * showing.
	 */
	public void validate_bid(View v){
		String bid_amount_text = bid_amount.getText().toString();
		String autobid_amount_text = autobid_amount.getText().toString();
		
		try
		{
			if(!bid_amount_text.equals(""))
			{
				if(Integer.parseInt(bid_amount_text) > 0)
				{
					if(!autobid_amount_text.equals(""))
					{
						if(Integer.parseInt(autobid_amount_text) < 0) { autobid_amount_text = ""; autobid_amount.setText(""); }
					}
					else
					{
						autobid_amount_text = "";
					}
					
					setTitle(R.string.bid_intent_validate_bid);
					setButtonState(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
					
					TextView confirmamount = (TextView) findViewById(R.id.do_bid_amount);
				
					
					// Uses the typed bid, not the lot's current bid, for the confirmation amounts.
					double euroamount = Double.parseDouble(bid_amount_text) / item.euro_value;
					
					// Formats like showForm but with Locale.ITALY.
					NumberFormat n = NumberFormat.getCurrencyInstance(Locale.ITALY); 
			        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat)n).getDecimalFormatSymbols();
			        decimalFormatSymbols.setCurrencySymbol("");
			      ((DecimalFormat)n).setDecimalFormatSymbols(decimalFormatSymbols);
			     String formatted_bid_amount =  n.format(Double.parseDouble(bid_amount_text));
			     String formatted_euroamount =  n.format(euroamount);
					
					String bidamountext = "DKK "+formatted_bid_amount+" / EUR "+formatted_euroamount;

					// The autobid line appears only for a positive autobid; 0 passes validation
					// but adds no line.
					if(!autobid_amount_text.equals("") && Integer.parseInt(autobid_amount_text) > 0)
					{
						euroamount = Double.parseDouble(autobid_amount_text) / item.euro_value;
						bidamountext += "\n"+getResources().getString(R.string.auto_bid)+" DKK "+n.format(Double.parseDouble(autobid_amount_text))+" / EUR "+n.format(euroamount);
					}
					
					confirmamount.setText(bidamountext);
										
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(bid_amount.getWindowToken(), 0);
				}
			}
		}
		catch(Exception e)
		{
			Log.i("Exception", e.getLocalizedMessage());
		}
	}
	public void confirm_do_bid(View v){
		
		AsyncHttpClient client = new AsyncHttpClient();
		ProgressBar pb = (ProgressBar) findViewById(R.id.loder);
		pb.setVisibility(View.VISIBLE);
		// Disabled until a response arrives, so the bid cannot be sent twice; both callbacks
		// re-enable it.
		Button b = (Button) findViewById(R.id.confirm_do_bid);
		b.setEnabled(false);
		
		// The stored "usercode" setting is sent as auth_key.
		Settings authcode = db.getSettingByKey("usercode");
		String auth_key = authcode.getValue();
		
		int lot_id = item.lot_id;
		
		long seed = System.currentTimeMillis() / 1000;
		
		String newurl = "http://app.bidding-house.example/bid.php?lot_id="+lot_id+"&auth_key="+auth_key+"&bid_amount="+bid_amount.getText()+"&autobid_amount="+autobid_amount.getText()+"&time="+seed;

		client.get(newurl, new JsonResponseHandler(){

			public void onSuccess(JSONObject response) 
			{  
				try { 
					// Success only when "success" is exactly "YES".
					Boolean isok = response.getString("success").equals("YES");
					String bidmessage = "";
					String systemmessage = "";
					
					if(!response.has("message")) bidmessage = "";
					else bidmessage = response.getString("message"); 
					
					if(!response.has("system")) systemmessage = "";
					else systemmessage = response.getString("system"); 
					
					String okmessage = "";
					// The bid message takes priority; the system message is shown only when the
					// bid message is absent or empty.
					if(!bidmessage.equals("")) okmessage = bidmessage;
					else okmessage = systemmessage;
					
					if(isok)
					{  
						Toast.makeText(getApplicationContext(), okmessage, 2000).show();
						Intent returnIntent = new Intent();   
						// Tells the caller the bid went through.
						setResult(RESULT_OK,returnIntent);   
						finish();  
						
					}else{
						StringBuilder sb = new StringBuilder(); 
						// Errors are joined one per line. A missing "errors" array throws
						// JSONException, which is logged, and the button is still re-enabled
						// below.
						JSONArray err = response.getJSONArray("errors");
						if(err != null)
						{
							for (int i=0;i<err.length();i++){ 
								String item = err.getString(i); 
								sb.append(item+"\n");  
							}
						}
						Toast.makeText(getApplicationContext(), sb.toString(), 2000).show();
						// Returns to the entry form with the typed amounts kept.
						setButtonState(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);

					}
				}

				catch(JSONException e)  
				{   
					Log.i("exception", e.getLocalizedMessage());
				}
				// Runs after both success and failure branches, including after finish().
				Button b = (Button) findViewById(R.id.confirm_do_bid);
				b.setEnabled(true);
				findViewById(R.id.loder).setVisibility(View.INVISIBLE);

			}
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				findViewById(R.id.confirm_do_bid).setEnabled(true);
				findViewById(R.id.loder).setVisibility(View.INVISIBLE);
			}
		}); 

	}
	public void review_user_agreement(View v){
		Intent intent = new Intent(getApplicationContext(), DocsFormattedActivity.class);
		intent.putExtra("parameters", "useragreement");
		startActivity(intent);
	}
	public void do_bid_cancel(View v){
		// Shows the third panel and hides the form and confirmation.
		setButtonState(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
	}
	
	/**
	 * Called by the countdown with a null view as well as from the layout.
	 */
	public void done_bid(View v){
		Intent returnIntent = new Intent();   
		setResult(RESULT_CANCELED,returnIntent);   
		finish();  
	}
	
	public void cancel_bid_intent(View v){
		Intent returnIntent = new Intent();    
		setResult(RESULT_CANCELED,returnIntent);   
		finish();  
	}
	public void cancel_bid(View v){
		// Returns to the form; showForm resets the bid to next_bid and clears the autobid.
		setButtonState(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		showForm();
	}

}
