/*
 * Loads the web address passed in the "url" extra into the screen's single web view.
 */
package com.calbevo.damonlineapp;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the page of the "url" extra.
 */
public class WebViewer extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewer);
		// The layout must be set before this lookup, or findViewById finds no web view.
		WebView www = (WebView) findViewById(R.id.webviewer);
		www.loadUrl(getIntent().getStringExtra("url"));
	}
}
