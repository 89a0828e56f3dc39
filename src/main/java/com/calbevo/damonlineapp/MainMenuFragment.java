/*
 * Builds the slide-out main menu from a bundled JSON array, keeping only the rows meant for the
 * current login state, and opens the chosen screen by class name when a row is tapped. onResume
 * reads the stored user id and then calls loadMenu, which rebuilds the adapter from scratch.
 * Logging out through a menu row clears the stored user and rebuilds the menu the same way.
 * MenuAdapter picks a row layout from each item's type and parameters, and uses the item's
 * position as an index into its background table.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuFragment extends ListFragment {

	 MenuAdapter adapter;
	 /**
	  * Only onResume sets this true and only logout sets it false, so it keeps its previous value
	  * when onResume finds no stored user.
	  */
	 boolean isloggedin = false;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 return inflater.inflate(R.layout.menu_list, null);
	 }
	
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);		 
	 } 

	 @Override
	 public void onResume(){
		super.onResume();
		DatabaseHandler db = new DatabaseHandler(getActivity());
		Settings userid = db.getSettingByKey("userid");
		int nuserid = Integer.parseInt(userid.getValue());
		if(nuserid > 0){
			isloggedin = true;
		}	
		
		
		loadMenu();
				
	 }
	 
	 public void loadMenu(){
		 
		 // A fresh adapter is made on each call, so rebuilding never duplicates rows.
		 adapter = new MenuAdapter(getActivity());
		 InputStream raw = getResources().openRawResource(R.raw.mainmenu_json);
		 Reader isr = null;
		 try {
			isr = new BufferedReader(new InputStreamReader(raw, "UTF8"));
		 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		 }

		 StringWriter sw=new StringWriter();
		 char[] buffer=new char[4096];                                       

		 if(isr!=null){
			 try {
				 int n;
				   // Appends in 4096-char chunks until read returns -1. A read error keeps the
				   // text gathered so far, which then usually fails to parse and yields no rows.
				   while(-1!=(n=isr.read(buffer))){
					 sw.write(buffer, 0, n);
				 }
			 }
			   catch (IOException e) {
				// parse whatever was read so far
			 }
			 try { raw.close(); } catch (IOException e) { }
				   
				   JSONArray rows;
				    try {
				    	rows = new JSONArray(sw.toString());	
				    if (rows != null) { 
				    	   for (int i=0;i<rows.length();i++){ 
				    		   JSONObject row = rows.getJSONObject(i);
								if(row != null){
									String lbl = row.getString("label");
									String typ = row.getString("type");
									String act = row.getString("activity");
									String par = row.getString("parameters");
									String rowid = row.getString("id");
									int pos = row.getInt("position");
									// For showWhenLoggedin, 1 shows the row only when logged in, 0
									// only when logged out, and any other value always.
									int sho = row.getInt("showWhenLoggedin");
									
									boolean isAdd = false;
									
									if(isloggedin){
										if(sho == 1){
											isAdd = true;
										}else if(sho == 0){
											isAdd = false;
										}else{
											isAdd = true;
										}
										Log.i("activity",act);
										// When logged in, the closed-auctions row takes position
										// 3, the middle-row background.
										if(act.equals("AuctionsActivity") && par.equals("closed")){
											pos = 3;
										}
									}else{
										if(sho == 1){
											isAdd = false;
										}else if(sho == 0){
											isAdd = true;
										}else{
											isAdd = true;
										}
									}
									
									if(isAdd == true){
										adapter.add(new newItem(lbl,android.R.drawable.ic_menu_search,typ,act,par,rowid,pos));
									}							
								}
				    	   }
				    }
				    	} catch (JSONException e) {
				    		// menu stays as far as it was parsed
						}
		 }

		setListAdapter(adapter);		  
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		/*
		 * Start sub Activities
		 */
		
		
		String activity = adapter.getItem(position).activity;
		// Rows with an empty activity, such as headers, do nothing when tapped.
		if(activity.equals("")){
					
		}else{		
			
			TextView tv = (TextView) v.findViewById(R.id.row_title);
			tv.setBackgroundResource(R.drawable.list_item_selected);

			String parameters = adapter.getItem(position).parameters;
			// Logout resets the stored id to "0", which onResume and LotActivity read as logged
			// out, and rebuilds the menu without the logged-in rows.
			if(parameters.equals("logout")){
	
				DatabaseHandler db = new DatabaseHandler(getActivity());
				db.saveSetting(new Settings("userid", "0"));
				db.saveSetting(new Settings("username", ""));
				db.saveSetting(new Settings("usercode", ""));
				isloggedin = false;
				loadMenu();
			
			}else{
			
				String StringClassname = "com.calbevo.damonlineapp."+activity;			
				Class<?> c = null;
			    try {
			    	// The activity field must be a simple class name in this package; if the
			    	// lookup fails, the stack trace is printed and c stays null.
			    	if (StringClassname != null) c = Class.forName(StringClassname);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			    	
				Intent intent = new Intent(v.getContext(),c);
			
				// Parameters are passed as the "parameters" extra only when non-empty.
				if(!parameters.equals("")){
					intent.putExtra("parameters",parameters);
				}
			
				startActivity(intent);
			
			}
		
		}

	}
	
	public class MenuAdapter extends ArrayAdapter<newItem> {
		
		public MenuAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * Indexed by each item's position: 0 none, 1 single rounded, 2 top, 3 middle, 4 bottom. A
		 * position outside 0 to 4 throws.
		 */
		int[] bgs = new int[] {
				R.drawable.rounded_list_item_none,
				R.drawable.rounded_list_item,
				R.drawable.rounded_list_item_top,
				R.drawable.rounded_list_item_middle,
	            R.drawable.rounded_list_item_bottom };
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;

			String rowtype = getItem(position).rowtype;
			int pos = getItem(position).position;
			String par = getItem(position).parameters;

			if (convertView == null) {				
				view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_row_item, null);				
			}
			
			// Every branch inflates a new row, so the layout always matches the row type even when
			// a recycled view of another type is passed in.
			if(rowtype.equals("header")){
				view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_row_header, null);
			}else if(rowtype.equals("line")){
				view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_row_line, null);
			}else if(par.equals("logout")){
				// The logout row also shows the stored username.
				view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_row_item_logout, null);
				
				DatabaseHandler db = new DatabaseHandler(getActivity());				
				Settings username = db.getSettingByKey("username");
				
				TextView loggedin_username = (TextView) view.findViewById(R.id.loggedin_username);
				loggedin_username.setText(username.getValue());
			}else{
				view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_row_item, null);
			}
			
			if(!rowtype.equals("line")){
				View row_set = view.findViewById(R.id.row_set);
				TextView title = (TextView) view.findViewById(R.id.row_title);
				title.setText(getItem(position).tag);
				// Header rows keep their layout's own background; only item rows take one from
				// bgs.
				if(!rowtype.equals("header")){
					row_set.setBackgroundResource(bgs[pos]);
				}
			}

			return view;
		}

	}

    /**
     * One menu row as read from JSON; loadMenu always gives iconRes the same search icon.
     */
    private class newItem {
    	public String tag;
    	public int iconRes;
    	public String rowtype;
    	public String activity;
    	public String parameters;
    	public String rowid;
    	public int position;
    	
    	public newItem(String tag, int iconRes,String rowtype,String activity,String parameters,String rowid,int position) {
    		this.tag = tag;
    		this.iconRes = iconRes;
    		this.rowtype = rowtype;
    		this.activity = activity;
    		this.parameters = parameters;
    		this.rowid = rowid;
    		this.position = position;
    	}
    }
 	 
	
}
