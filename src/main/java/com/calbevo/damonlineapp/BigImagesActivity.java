/*
 * Shows lot images full screen in a ViewPager. Each string in the "lot_images" extra becomes one
 * BigImagesViewFragment, built with the "auction_id" extra and 0, and the pager opens on the first
 * page. close_popup finishes the screen.
 */
package com.calbevo.damonlineapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;

public class BigImagesActivity extends SherlockFragmentActivity { 

	private int auction_id = 0;
	private String [] lot_images;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState);
		Intent lot = getIntent();

		lot_images = lot.getStringArrayExtra("lot_images");
		auction_id = lot.getIntExtra("auction_id", 0);
		
		setContentView(R.layout.popupimageview);

		ViewPager vp = (ViewPager) findViewById(R.id.popup_mini_pager);
		// FragmentPagerAdapter names its fragments from the pager's id, so the pager gets a fixed
		// nonzero id; "VP".hashCode() returns the same number on every run.
		vp.setId("VP".hashCode());
		vp.setAdapter(new BigImagesPagerAdapter(getSupportFragmentManager(), lot_images));
		// All callbacks are empty, so page changes trigger nothing.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			public void onPageSelected(int position) {}

			public void onPageScrollStateChanged(int state) { }
		});
		vp.setCurrentItem(0);

	}
	 
	public void close_popup(View vi) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	public class BigImagesPagerAdapter extends FragmentPagerAdapter { 

		private ArrayList < Fragment > mFragments = new ArrayList < Fragment > (); 
		private String[] lot_images;

		/**
		 * Builds every fragment up front. A null array, such as a missing extra, throws here, and
		 * an empty array gives a pager with no pages.
		 */
		public BigImagesPagerAdapter(FragmentManager fm, String[] lot_images) {
			super(fm); 
			for (String item : lot_images) {
				// Reads the outer auction_id, so it must be set before this adapter is built, as
				// onCreate does.
				mFragments.add(new BigImagesViewFragment(item, auction_id, 0));
			} 
		}

		public int getCount() {
			// One page per image string.
			return mFragments.size();
		}

		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}
}
