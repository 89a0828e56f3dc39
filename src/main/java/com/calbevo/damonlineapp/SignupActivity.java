/*
 * Shows a web signup page in a WebView, with a spinner that stays up until the page finishes
 * loading, and adds an action-bar item that submits that page by calling its doSubmit script.
 */
package com.calbevo.damonlineapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SignupActivity extends BaseActivity {
	public SignupActivity() {
		super(R.string.title_bar_slide);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		// The spinner is made visible before loading starts, and the WebViewClient below hides it
		// again in onPageFinished.
		ProgressBar loder = (ProgressBar) findViewById(R.id.loder);
		loder.setVisibility(View.VISIBLE);
		WebView www = (WebView) findViewById(R.id.signupwww);
		www.loadUrl("https://signup-portal.example/signup.app.php");
		// JavaScript must be on for the page's own scripts and for the javascript: URL the signup
		// menu item loads.
		www.getSettings().setJavaScriptEnabled(true);
		www.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressBar loder = (ProgressBar) findViewById(R.id.loder);
				loder.setVisibility(View.INVISIBLE);
			}
		});
		setTitle(R.string.title_bar_signup);
		setSlidingActionBarEnabled(true);
		getSupportActionBar().setIcon(R.drawable.action);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.signup, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
	        case R.id.signup:
	       		// Submit the signup form shown in the page
	       		WebView www = (WebView) findViewById(R.id.signupwww);
	       		// This runs doSubmit inside whatever page the WebView currently holds, so it only
	       		// works once the signup page has loaded.
	       		www.loadUrl("javascript:doSubmit()");
	       		break;
	        default:
	            // Any item other than signup goes to BaseActivity, and its result is returned.
	            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }
}
