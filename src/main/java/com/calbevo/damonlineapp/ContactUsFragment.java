/*
 * Lists contact people read from a raw JSON resource. When the activity is created, the fragment
 * reads the whole resource as UTF-8 text, parses it as a JSON array and turns each object into an
 * entry in the adapter. It then hands the filled adapter to the list. For each row, the adapter
 * fills in the name, the positiondk text, the email and the contact. It finds the picture by
 * looking up a drawable field name through reflection, and uses a placeholder when that fails.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

public class ContactUsFragment  extends ListFragment {
	MenuAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.list, null);
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	   
	    // The adapter has to exist before parsing starts, because each parsed object is added to
	    // it directly.
	    adapter = new MenuAdapter(getActivity());
	    InputStream raw = getResources().openRawResource(R.raw.contactus);
	    Reader isr = null;
		try {
			isr = new BufferedReader(new InputStreamReader(raw,"UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    StringWriter sw = new StringWriter();
	    // The text is read in 4096-char chunks until read returns -1; a read error keeps whatever
	    // was appended before it.
	    char[] buffer = new char[4096];
	    if (isr != null) {
         try {
            int n;
            while (-1 != (n = isr.read(buffer))) {
                sw.write(buffer, 0, n);
            }
        } catch (IOException e) {
       }
        try { raw.close(); } catch (IOException e) { }
        
        try {
        	
			// Each object needs all six keys; if parsing or any getString fails, the JSONException
			// ends the loop, and entries added before it stay in the list.
			JSONArray jsonarray = new JSONArray(sw.toString());
			if (jsonarray != null) {
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					if (jsonobject != null) {
						String nme = jsonobject.getString("name");
						String pic = jsonobject.getString("pic");
						String pos = jsonobject.getString("position");
						String posdk = jsonobject.getString("positiondk");
						String email = jsonobject.getString("email");
						String contact = jsonobject.getString("contact");
						
						adapter.add(new newItem(nme,pic,pos
								,posdk,email,contact));

					}
				}

			}
		} catch (JSONException e) {
		}
        }
	    
	    // This runs even when reading or parsing failed, so the list then shows only what was
	    // added, which may be nothing.
	    setListAdapter(adapter);
	}
	
	public class MenuAdapter extends ArrayAdapter<newItem> {

		public MenuAdapter(Context context) {
			super(context, 0);
		}

		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as it is, and every field below is overwritten for the
			// new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_us_item, null);
			}
			TextView contact_name = (TextView)  convertView.findViewById(R.id.contact_name);
			contact_name.setText(getItem(position).name);
			
			TextView contact_position = (TextView)  convertView.findViewById(R.id.contact_position);
			contact_position.setText(getItem(position).positiondk);
			
			TextView contact_email = (TextView)  convertView.findViewById(R.id.contact_email);
			contact_email.setText(getItem(position).email);
			
			TextView contact_contact = (TextView)  convertView.findViewById(R.id.contact_contact);
			contact_contact.setText(getItem(position).contact);
			
			 int imageID = R.drawable.placeholder;
			  try {
			    Class<R.drawable> res = R.drawable.class;
			    // pic must be the exact name of a static field of R.drawable; for example,
			    // "pic":"anna" resolves to R.drawable.anna, while an unknown name throws and the
			    // placeholder stays.
			    imageID = res.getField(getItem(position).pic).getInt(null);
			  }
			  catch (Exception e) {
			    Log.e("imageID", "Failure to get drawable id.", e);
			  }
			  ImageView thumb = (ImageView) convertView.findViewById(R.id.contact_image);

			  thumb.setImageResource(imageID);
			return convertView;
		}

	
	}
	/**
	 * Holds one contact's six JSON strings; position is stored, but only positiondk is shown.
	 */
	private class newItem {

		public String name;
		public String pic;
		public String position;
		public String positiondk;
		public String email;
		public String contact;

		public newItem(String name, String pic, String position,String positiondk,String email,String contact) {
			this.name = name;
			this.pic = pic;
			this.position = position;
			this.positiondk = positiondk;
			this.email = email;
			this.contact = contact;
		}
	}
}
