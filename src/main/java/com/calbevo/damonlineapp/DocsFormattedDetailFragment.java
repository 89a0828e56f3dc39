/*
 * Lists entries from a JSON document in the raw resources. The constructor supplies the index and
 * the document name. Once the activity exists, loadMenu reads the resource as UTF-8 and parses it
 * as an array of objects with title, number and body. It adds the matching entries to the adapter.
 * Each added entry also sets the activity title, so the last one added decides it. Rows show only
 * the body, on one fixed rounded background.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entries from the privacy JSON resource, or else the useragreement one. A set_number of 0 or more
 * shows just the entry at that zero-based index.
 */
public class DocsFormattedDetailFragment extends ListFragment {
	MenuAdapter adapter;
	
	int set_number = -1;
	String document;
	ArrayList<newItem> auction_list;
	 int auction_ids[];
	 Common c = new Common();
	 
	 /**
	  * Android re-creates fragments through this public no-argument constructor, so after
	  * re-creation set_number and document fall back to -1 and null.
	  */
	 public DocsFormattedDetailFragment() {
		 this(-1, null);
	 }
	 /**
	  * A value below 0 shows all entries.
	  */
	 public DocsFormattedDetailFragment(int inumber, String document) {
		 set_number = inumber;
		 this.document = document;
	 } 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	   
	    return inflater.inflate(R.layout.list, null);
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    loadMenu();
	}
	 
	 public void loadMenu() {
		 
		 
		    adapter = new MenuAdapter(getActivity());
		    // Any document value other than "privacy", null included, loads useragreement; putting
		    // the literal first keeps equals from throwing on null.
		    InputStream raw = getResources().openRawResource("privacy".equals(document) ? R.raw.privacy : R.raw.useragreement);
		    Reader isr = null;
			try {
				isr = new BufferedReader(new InputStreamReader(raw,"UTF8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		    StringWriter sw = new StringWriter();
		    char[] buffer = new char[4096];
		    if (isr != null) {
	         try {
	            int n;
	            // The text is read in 4096-char chunks until read returns -1; a read error keeps
	            // the text appended so far.
	            while (-1 != (n = isr.read(buffer))) {
	                sw.write(buffer, 0, n);
	            }
	        } catch (IOException e) {
	       }
	        try { raw.close(); } catch (IOException e) { }
	        try {
	        	
				// Every object needs title, number and body; a JSONException from parsing or a
				// missing key stops loading, and entries added before it stay.
				JSONArray jsonarray = new JSONArray(sw.toString());
				if (jsonarray != null) {
					// cntr is the zero-based entry index. For example, set_number 2 shows the
					// third entry.
					int cntr = 0;
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						if (jsonobject != null) {
							String title = jsonobject.getString("title");
							String number = jsonobject.getString("number");
							String body = jsonobject.getString("body");
							
							// with a row number set, only that row is shown
							Boolean isadd = false;
							if (set_number >= 0) {
							
								if (cntr == set_number) {
									isadd = true;
								}
							
							} else {
								isadd = true;
							}
							
							if (isadd) {
								// cntr is saved as iid, so each item records its position in the
								// array.
								adapter.add(new newItem(title,number,body,cntr));
								 // In all-entries mode this runs once per entry, so the last
								 // entry's title is the one left showing.
								 getActivity().setTitle(title);
							}
							cntr++;

						}
					}

				}
			} catch (JSONException e) {
			}
	        }
		    
		    // The adapter is attached even when reading or parsing failed, so an empty list is
		    // possible.
		    setListAdapter(adapter);
		   
	 }
	
	public class MenuAdapter extends ArrayAdapter<newItem> {

		public MenuAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * These are the five background choices; getView always uses index 1, rounded_list_item.
		 */
		int[] bgs = new int[]{R.drawable.rounded_list_item_none,
				 							R.drawable.rounded_list_item,
				 							R.drawable.rounded_list_item_top,
				 							R.drawable.rounded_list_item_middle,
				 							R.drawable.rounded_list_item_bottom};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row view is reused, and only its text and background are reset below.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.docs_formatted_row_body, null);
			}

			
			TextView textbody = (TextView)  convertView.findViewById(R.id.doc_text);
			
			textbody.setText(getItem(position).body);
			int pos = 1;
			
			
			View row_set = convertView.findViewById(R.id.doc_row);
			row_set.setBackgroundResource(bgs[pos]);
			
			
			return convertView;
		}

	
	}
	/**
	 * Holds one parsed entry; only body is displayed, and title is used for the activity title.
	 */
	private class newItem {

		public String title;
		public String number;
		public String body;
		public int iid;

		public newItem(String title, String number, String body,int iid) {
			this.title = title;
			this.number = number;
			this.body = body;
			this.iid = iid;
		}
	}
}
