/*
 * Sets up the home screen: seeds the stored user settings, reads bundled HTML from a raw resource
 * into a string and shows it in a transparent WebView, then enables the sliding action bar.
 */
package com.calbevo.damonlineapp;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

public class MyActivity extends BaseActivity {
        
    String home_message = "";
    public MyActivity() {
    	 
        // pass the title string to the super constructor
        super(R.string.title_bar_slide);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.home);
        
        initTables();
        
        InputStream raw = getResources().openRawResource(R.raw.home_da);
   	 	Reader isr = null;
        try {
    		isr = new BufferedReader(new InputStreamReader(raw, "UTF8"));
   		} catch (UnsupportedEncodingException uee) {
   			uee.printStackTrace();
   		}

   		StringWriter sw=new StringWriter();
   		char[] buffer=new char[4096];                                       

   		if(isr!=null){
   			try {
   				int n;
   				// Copies the resource in 4096-char chunks until read returns -1.
   				while(-1!=(n=isr.read(buffer))){
   					sw.write(buffer, 0, n);
   				}
   			}catch (IOException e) {
   				// show whatever was read so far
   			}
   			try { raw.close(); } catch (IOException e) { }
       		home_message = sw.toString();
   		}
   		
   		WebView www = ((WebView)findViewById(R.id.pretextwv));
   		// Loads the string as UTF-8 HTML with a null base URL.
   		www.loadDataWithBaseURL(null,home_message, "text/html", "utf-8",null);
   		www.setBackgroundColor(Color.TRANSPARENT);
        
   		setSlidingActionBarEnabled(true);
   		getSupportActionBar().setIcon(R.drawable.action);
				
    }
    
    /**
     * Seeds userid as "0" and empty username and usercode, the keys the menu and lot screens read;
     * a userid of "0" parses as logged out.
     */
    public void initTables(){
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        db.addNewSetting(new Settings("userid", "0"));
        db.addNewSetting(new Settings("username", ""));
        db.addNewSetting(new Settings("usercode", ""));
        
    }
       
}
