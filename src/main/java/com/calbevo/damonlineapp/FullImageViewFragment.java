/*
 * Shows a single lot image at full width. mitem names one of three things: a bundled drawable, the
 * cancelled marker, or a lot image downloaded at 672x504 from the auction's image folder. Only the
 * downloaded image is clickable, and a click opens BigImagesActivity with all of the lot's image
 * names and the auction id.
 */
package com.calbevo.damonlineapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnozo.shutterbug.FetchableImageView;

public class FullImageViewFragment extends Fragment {

    private String mitem = "";
    private String [] lot_images;
    private int mauction_id = 0;
    private int view_type = 0;


    public FullImageViewFragment() {

    }
    
    public FullImageViewFragment(String item, int auction_id, int view_txt, String[] lotimages) {
        mitem = item;
        mauction_id = auction_id;
        // Retaining the instance keeps lot_images and mauction_id across configuration changes,
        // because only mitem is written to the saved bundle.
        setRetainInstance(true);
        lot_images = lotimages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mitem = savedInstanceState.getString("item");
        }
        View v = inflater.inflate(R.layout.full_image_view_wide, null);
        FetchableImageView fiv = (FetchableImageView) v.findViewById(R.id.full_lot_image);
        String newurl = "";
        // getIdentifier looks the drawable up by name and returns 0 when none exists, which sends
        // control on to the later branches.
        int resID = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+mitem, null, null);
        Boolean is_cancelled = (mitem.equals("cancelled"));
        if (resID > 0) {
            fiv.setImageResource(resID);
            fiv.setClickable(false);
        } else if (is_cancelled) {
            fiv.setImageResource(R.drawable.cancelled_big);
            fiv.setClickable(false);
        } else {

                newurl = "http://lotshop.example/auction_images/"+mauction_id+"/672x504/"+mitem+".jpg";
                fiv.setImage(newurl, R.drawable.placeholder);
                fiv.setClickable(true);
                fiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), BigImagesActivity.class);
                        intent.putExtra("lot_images", lot_images);
                        intent.putExtra("auction_id", mauction_id);
                        startActivity(intent);
                    }
                });
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current item in case we need to recreate the fragment
        outState.putString("item", mitem);
    }

}
