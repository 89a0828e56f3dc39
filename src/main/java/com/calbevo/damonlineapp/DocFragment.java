/*
 * Shows an HTML document in a WebView, chosen at run time from the raw resources named doc_ plus
 * the fragment's action_type argument. newInstance stores that argument in a Bundle. Once the
 * activity exists, onActivityCreated resolves the resource id by name, reads the bytes and loads
 * them as text/html.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

public class DocFragment extends Fragment{
	 public static final DocFragment newInstance(String action_type) {
		 DocFragment docfragment = new DocFragment();
		 Bundle bundl = new Bundle();
		 // This key must match what onActivityCreated reads.
		 bundl.putString("action_type", action_type);
		 docfragment.setArguments(bundl);
		 return docfragment;
	 }
	 String action_type;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
		    return inflater.inflate(R.layout.doc, null);
		}
		
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
		    super.onActivityCreated(savedInstanceState);
		    // The fragment must be given an arguments Bundle with "action_type", as newInstance
		    // does.
		    action_type = getArguments().getString("action_type");
		    int resId;
	   	    Context context=getActivity();
   	    	String pkgName=context.getPackageName();
	   	    // The lookup is by name, so action_type "terms" resolves raw/doc_terms; getIdentifier
	   	    // returns 0 when no such resource exists, and openRawResource below then throws.
	   	    resId=getResources().getIdentifier("raw/doc_"+action_type, null, pkgName);
	   	    String htmldata="";
	   	 // The WebView is found in the activity's view hierarchy, so the layout holding docviewer
	   	 // must already be attached.
	   	 WebView engine =(WebView) getActivity().findViewById(R.id.docviewer);
	   	 	InputStream in = getResources().openRawResource(resId);
	   	 
	   	 
	        if (in != null) {
	            try {
	                // available() is taken as the full size and a single read fills the buffer;
	                // new String decodes the bytes with the platform default charset.
	                int length=in.available();
	                byte[] buffer=new byte[length];
	                in.read(buffer);
	                in.close();
	                htmldata=new String(buffer);
	            } catch (IOException ioe) {
	            	Log.e("docviewer", "Error while loading the raw HTML resource : "+ioe.getMessage());
	            }
	        }


	       
	        // The base URL and history URL are null, and the data is declared as utf-8.
	        engine.loadDataWithBaseURL(null, htmldata, "text/html", "utf-8",null);
	    }


}
