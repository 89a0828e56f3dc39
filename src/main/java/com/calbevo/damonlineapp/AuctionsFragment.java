/*
 * Lists auctions for one filter. resubmit checks connectivity and calls doSubmit. doSubmit sends
 * an asynchronous GET with the filter, the optional search text, the stored user id and a time
 * seed, then replaces the list with rows parsed from the JSON "rows" array. After each successful
 * load a Timer ticks once a second and decrements every item's end_time_seconds, so the adapter
 * redraws the countdowns and status bullets. The timer is recreated on each load and cancelled in
 * onStop. Tapping a row opens CatalogActivity with the auction id that getView stored as the row's
 * view id.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionsFragment extends ListFragment{

	/**
	 * Replaced as a whole on each load; the timer changes its items in place.
	 */
	ArrayList<newItem> auction_list;
	MenuAdapter adapter;
	int[] auction_ids;
	String action_type = "";
	String searchquery = "";
	Timer timer;
	/**
	 * Counts timer ticks; it is never reset between loads.
	 */
	int timercntr = 0;
	Common c;

	public AuctionsFragment() {
		// A fragment built through this constructor gets an empty filter.
		this("");
	}

	public AuctionsFragment(String action_type){
		this.action_type = action_type;
		c = new Common();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(timer != null) timer.cancel();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without attaching to the container; the fragment manager adds it.
		View view = inflater.inflate(R.layout.list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void runTimer()
	{
		// Delay 0 and period 1000 ms, so the first tick runs at once. The Handler is created on
		// the thread that calls runTimer, so dispatchMessage runs on that thread's looper while
		// run() executes on the Timer thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			private Handler updateUI = new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					timercntr++;
					// Every item loses one second per tick. A row loaded with 90 shows 89 right
					// away and 88 a second later.
					for(newItem nu : auction_list)nu.end_time_seconds--;
					adapter.notifyDataSetChanged();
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

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent catalogview = new Intent(v.getContext(), CatalogActivity.class);
		// getView set each row view's id to its auction_id, so the view id is the auction id.
		catalogview.putExtra("auction_id", v.getId());
		
		startActivity(catalogview);
	}

	public void doSubmit(String searchquery)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.loder);
		pb.setVisibility(View.VISIBLE);
		DatabaseHandler db = new DatabaseHandler(getActivity());
		Settings userid = db.getSettingByKey("userid");
		String newurl = "http://app.bidding-house.example/auctions.php?filter="+action_type;
		if(!searchquery.equals("")) {
			try {
				// The search text is URL-encoded as UTF-8, and appended unencoded if that encoding
				// is reported as unsupported.
				newurl += "&filterwith="+URLEncoder.encode(searchquery, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				newurl += "&filterwith="+searchquery;
			}
		}

		// user_id is added only when the stored setting is neither "0" nor empty.
		if(!"0".equals(userid.getValue()) && !"".equals(userid.getValue()))
		{
			newurl += "&user_id="+userid.getValue();
		}

		// Timestamp keeps the request from being served from a cache
		long seed = System.currentTimeMillis() / 1000;
		newurl += "&seed="+seed;

		client.get(newurl, new JsonResponseHandler(){

			public void onSuccess(JSONObject response) 
			{  
				if(getActivity() == null) return; // the screen was left before the answer came
				try { 
					// If "rows" is missing this throws JSONException, so the old list stays shown
					// and only the spinner is hidden.
					JSONArray rows = response.getJSONArray("rows"); 
					ArrayList<newItem> new_list = new ArrayList<newItem>();
					if(rows != null) {
						for (int i=0;i<rows.length();i++){ 
							JSONObject row = rows.getJSONObject(i); 
							if (row != null) {
								String lbl = row.getString("heading");
								String end = row.getString("end_time");
								int aid = row.getInt("auction_id");
								int ets = row.getInt("end_time_seconds");
								int es = row.getInt("extended_seconds");
								int evs = row.getInt("end_view_seconds");
								// with_lots arrives as a string; any value above zero counts as
								// having lots.
								boolean z = Integer.parseInt(row.getString("with_lots")) > 0; 
								new_list.add(new newItem(lbl, end, aid, ets, es, evs, z));
							}
						}
						auction_list = new_list;
						adapter = new MenuAdapter(getActivity(), auction_list);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Stops the previous countdown before a new one starts, so only one timer
						// decrements the new list.
						if(timer != null)
						{
							timer.cancel();
							timer = null;
						}
						if(timer != null)timer.cancel();
						timer = new Timer();
						runTimer();
						adapter.notifyDataSetChanged();
					}

				}

				catch(JSONException e)  
				{  
					Log.i("exception", e.getLocalizedMessage());
				}
			// Reached after both a successful parse and a JSONException, so the spinner is always
			// hidden on a response.
			getActivity().findViewById(R.id.loder).setVisibility(View.INVISIBLE);

			};

			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				if(getActivity() == null) return;
				getActivity().findViewById(R.id.loder).setVisibility(View.INVISIBLE);
			}
		}); 
	}

	public void resubmit(String newsearchstring){
		// Stored so the last query is kept in the fragment.
		searchquery = newsearchstring;
		if(c.isNetworkAvailable(getActivity()))
		{
			doSubmit(searchquery);
		}
		else  
		{
			// Without a network connection only a toast is shown, and the current list stays as it
			// is.
			Toast.makeText(getActivity(), R.string.NoInternetData, 2000).show();
		}
	}

	/**
	 * Holds one auction row; end_time_seconds is the only field changed after construction.
	 */
	private class newItem {
		public String label; public String endtime; public int auction_id;	public int end_time_seconds ;public boolean with_lots;
		public int end_view_seconds, extended_seconds;
		/**
		 * Parameter order puts extended_seconds before end_view_seconds; callers must follow this
		 * order, as doSubmit does.
		 */
		public newItem(String label, String endtime, int auction_id, int end_time_seconds, int extended_seconds, int end_view_seconds,boolean with_lots) {
			this.label = label;this.endtime = endtime;this.auction_id = auction_id;
			this.end_time_seconds = end_time_seconds;
			this.with_lots = with_lots;
			this.end_view_seconds = end_view_seconds;
			this.extended_seconds = extended_seconds;
		}
	}

	public class MenuAdapter extends ArrayAdapter<newItem> {
		public MenuAdapter(Context context, ArrayList<newItem> listitems) {
			super(context, 0, listitems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views and inflates only when none is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.auction_row, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).label);

			TextView endtime = (TextView) convertView.findViewById(R.id.endtime);
			endtime.setText(c.timeToGo(getItem(position).end_time_seconds));

			// onListItemClick reads this id back to open the catalog.
			convertView.setId(getItem(position).auction_id);
			ImageView activity = (ImageView) convertView.findViewById(R.id.activityindicator);

			// The bullet is green when end_time_seconds is -10 or positive. Otherwise it is red,
			// becomes green if extended_seconds > 0, or orange if extended_seconds < 1 and
			// end_view_seconds > 0. For example, 0, 0 and 30 give orange.
			if(getItem(position).end_time_seconds == -10) activity.setImageResource(R.drawable.bullet_green); 
			else if(getItem(position).end_time_seconds > 0)
			{
				activity.setImageResource(R.drawable.bullet_green); 
			}else 
			{
				activity.setImageResource(R.drawable.bullet_red); 
				if((getItem(position).end_time_seconds < 1) && (getItem(position).extended_seconds > 0)) activity.setImageResource(R.drawable.bullet_green); 
				if((getItem(position).end_time_seconds < 1) && (getItem(position).extended_seconds < 1) && (getItem(position).end_view_seconds > 0)) activity.setImageResource(R.drawable.bullet_orange); 
			}
			// Applied last, so a row without lots is orange whatever its times are.
			if(!getItem(position).with_lots) activity.setImageResource(R.drawable.bullet_orange);

			return convertView;
		}
	}
}
