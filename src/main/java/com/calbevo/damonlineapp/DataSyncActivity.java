/*
 * Shows a loading indicator, sends one asynchronous HTTP GET that expects a JSON object, and hides
 * the indicator whether the request succeeds or fails. On success the response is only printed to
 * standard output and is not stored.
 */
package com.calbevo.damonlineapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;

public class DataSyncActivity extends Activity {

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dbsync);
	   
	        
	        AsyncHttpClient client = new AsyncHttpClient();
	        findViewById(R.id.loder).setVisibility(View.VISIBLE);
	        // The call returns at once; the handler methods run when the response or an error
	        // arrives, so the indicator stays visible until then.
	        client.get("http://app.auctionhouse.example/auctions.php", new JsonResponseHandler() {
	        	
	        	
	            @Override
	            public void onSuccess(JSONObject response) {
	                System.out.println(response.toString());
	                findViewById(R.id.loder).setVisibility(View.INVISIBLE);
	            }
	            
	            @Override
	            public void onFailure(Throwable e, JSONObject errorResponse) {
	            	findViewById(R.id.loder).setVisibility(View.INVISIBLE);
	            }
	            
	        });
	        
	    }



    
}
