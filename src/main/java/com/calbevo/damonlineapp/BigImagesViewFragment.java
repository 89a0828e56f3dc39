/*
 * Shows one lot picture at full size. onCreateView uses a drawable bundled with the app if one
 * exists, a fixed cancelled picture for the item "cancelled", or else a 672x504 image downloaded
 * by auction id and item. onSaveInstanceState keeps the item name so that a rebuilt view shows the
 * same picture.
 */
package com.calbevo.damonlineapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnozo.shutterbug.FetchableImageView;

public class BigImagesViewFragment extends Fragment {
	
	private String mitem = "";
	private int mauction_id = 0;
	private int view_type = 0;
	
	public BigImagesViewFragment() {}
	public BigImagesViewFragment(String item,int auction_id,int this_view_type){
		mitem = item;
		mauction_id = auction_id;
		// Retaining the instance keeps the fields set here across configuration changes, because
		// the no-argument constructor leaves them at their defaults.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Retrieve the saved stated as needed.
        if (savedInstanceState != null)
        	mitem = savedInstanceState.getString("item");
        View v = inflater.inflate(R.layout.full_image_view, null);
        FetchableImageView fiv = (FetchableImageView) v.findViewById(R.id.full_lot_image);
        // getIdentifier returns 0 when no drawable with the name sm_ plus the item exists, so a
        // positive id means the picture ships with the app and no download is needed; for example,
        // item 5 looks for sm_5.
        int resID = getResources().getIdentifier(getActivity().getPackageName()+":drawable/sm_"+mitem, null, null);
        Boolean is_cancelled = mitem.equals("cancelled");
       	if(resID>0){
       		fiv.setImageResource(resID);
       	}else{
       		if(is_cancelled)
       			fiv.setImageResource(R.drawable.cancelled_big);
       		else{
	    		String newurl = "http://auction.example/auction_images/"+mauction_id+"/672x504/"+mitem+".jpg";
	    		fiv.setImage(newurl, R.drawable.placeholder);
       		}
       	}
        return v;
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("item", mitem);
	}
	
	
}
