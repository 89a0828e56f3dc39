/*
 * Hosts a documentation screen chosen by the "parameters" extra. The extra's value picks the
 * title: a string resource named title_bar_ plus the value, found by reflection, with title_bar as
 * the fallback. It also picks the content: ContactUsFragment for "contactus", and a DocFragment
 * for that value otherwise.
 */
package com.calbevo.damonlineapp;

import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;

public class DocsActivity extends BaseActivity
{
	 public DocsActivity() {
	        super(R.string.title_bar_slide);
	    }
	@Override
public void onCreate(Bundle savedInstanceState)   {              
	            super.onCreate(savedInstanceState);
	            setContentView(R.layout.content_frame);
	            
	            // The intent must carry this extra; without it, action_type is null and the equals
	            // check below throws.
	            String action_type = getIntent().getStringExtra("parameters");
	            int resId = R.string.title_bar; 
            	  try {
 		    Class res = R.string.class;
 		   	// For example, "contactus" looks up R.string.title_bar_contactus; a missing field is
 		   	// logged and the default title is kept.
 		   	Field field = res.getField("title_bar_"+action_type);
 		    resId = field.getInt(null);
            	  }
 		  catch (Exception e) {
            	    Log.e("MyTag", "Failure to get title id.", e);
            	  }
            	  
            	
           
            	 setTitle(resId);
            	
            	 if (action_type.equals("contactus")) {
            		  getSupportFragmentManager().beginTransaction()
                      .replace(R.id.content_frame, 
                              new ContactUsFragment())
                             
                      .commit();
            		 
            	 } else {
            	DocFragment docfragment = DocFragment.newInstance(action_type);
            	
            	
                // replace removes any fragment already in content_frame before adding this one.
                getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, 
                        docfragment)
                       
                .commit();
            	 }
            	
            	setSlidingActionBarEnabled(true);
               
                getSupportActionBar().setIcon(R.drawable.action); 
	        
	         
	          

    } 


	
}
