/*
 * Shows one of two bundled documents as a list of numbered sections. The key from the constructor
 * or from saved state picks the document. loadMenu then reads the matching raw resource as UTF-8
 * text, parses it as a JSON array of objects with title, number and body, and fills a MenuAdapter.
 * Each titled row opens DocsFormattedDetailActivity with the row's position and the same key;
 * untitled rows only show their body text.
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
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

public class DocsFormattedFragment extends ListFragment {

    MenuAdapter adapter;
    /**
     * Key of the document to show. loadMenu matches "useragreement" or "privacy", and titled rows
     * pass the key on to the detail screen as "parameters".
     */
    String action_type = "";

    Common c = new Common();
    int [] auction_ids;
    ArrayList<newItem> auction_list;


    /**
     * The system recreates fragments through this no-argument constructor, which leaves the key
     * empty until onActivityCreated restores it from saved state.
     */
    public DocsFormattedFragment() {
        this("");
    }

    public DocsFormattedFragment(String atype) {
        action_type = atype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
       ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key is restored here, before loadMenu runs, so a recreated fragment built with an
        // empty key loads the same document again.
        if (savedInstanceState != null) action_type = savedInstanceState.getString("parameters");
        loadMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("parameters", action_type);
    }

    public void loadMenu() {
        // A fresh adapter is built on every call, so calling loadMenu again replaces the list
        // rather than appending to it.
        adapter  = new MenuAdapter(getActivity());

        InputStream raw = null;
        if (action_type.equals("useragreement")) {
            raw = getResources().openRawResource(R.raw.useragreement);
        }
        if (action_type.equals("privacy")) {
            raw = getResources().openRawResource(R.raw.privacy);
        }
        Reader isr = null;
        try {
            isr = new BufferedReader(new InputStreamReader(raw, "UTF8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The whole stream is copied in chunks of up to 4096 chars. read returns -1 at end of
        // stream, and n is the count actually read, so only that part of the buffer is written.
        StringWriter sw = new StringWriter();
        char[] buffer = new char[4096];
        int n;
        if (isr != null) {

            try {
                while ((n = isr.read(buffer)) != -1) {
                    sw.write(buffer, 0, n);
                }
            } catch (IOException e) {
            }
            // The stream is closed once reading stops, before parsing, whether or not read threw.
            try { raw.close(); } catch (IOException e) { }
            try {
                // A malformed document, or a section missing title, number or body, throws
                // JSONException. Sections added before it stay in the adapter and are still shown.
                JSONArray sections = new JSONArray(sw.toString());
                if (sections != null) {
                    //Go through rows
                    int cntr = 0;
                    // cntr counts added sections, so it matches the list position: the third
                    // section gets 2. That value becomes the row's view id and the "number" extra
                    // for the detail screen.
                    for (int i = 0; i < sections.length(); i++) {
                        JSONObject sec = sections.getJSONObject(i);
                        if (sec != null) {
                            String title = sec.getString("title");
                            String number = sec.getString("number");
                            String body = sec.getString("body");

                            adapter.add(new newItem(title, number, body, cntr));
                            cntr ++;
                        }
                    }
                }
            } catch (JSONException e) {
            }

        }

        setListAdapter(adapter);
    }

    public class MenuAdapter extends ArrayAdapter<newItem> {

        /**
         * Background drawables indexed 0 to 4; getView only picks among indexes 2, 3 and 4 by the
         * row's position.
         */
        int [] bgs = {
                R.drawable.rounded_list_item_none,
                R.drawable.rounded_list_item,
                R.drawable.rounded_list_item_top,
                R.drawable.rounded_list_item_middle,
                R.drawable.rounded_list_item_bottom
        };

        public MenuAdapter(Context context) {

            // Resource id 0 is passed because getView inflates its own layouts and never uses
            // ArrayAdapter's default view.
            super(context,  0);


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.docs_formatted_row, null);
        }

        View row = null;

        // A section with an empty title is drawn as plain body text, and its click listener does
        // nothing, so tapping it opens nothing.
        if (getItem(position).title.equals("")) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.docs_formatted_row_body, null);
            TextView textbody = (TextView)row.findViewById(R.id.doc_text);
            textbody.setText(getItem(position).body);

            row.setId(getItem(position).iid);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        } else {
            row = LayoutInflater.from(getContext()).inflate(R.layout.docs_formatted_row, null);
            row.setId(getItem(position).iid);
            TextView textbody = (TextView)row.findViewById(R.id.doc_text);
            TextView textnumber = (TextView)row.findViewById(R.id.doc_number);
            // Titles may carry HTML markup, which Html.fromHtml renders; the number is set as
            // plain text.
            textbody.setText(Html.fromHtml(getItem(position).title));
            textnumber.setText(getItem(position).number);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent detailview = new Intent(getActivity(), DocsFormattedDetailActivity.class);
                    // The view id was set to iid above, so the detail screen receives the
                    // section's position.
                    detailview.putExtra("number", view.getId());
                    detailview.putExtra("parameters", action_type);
                    startActivity(detailview);
                }
            });

        }
        // With three sections, position 0 gets 2, position 1 gets 3, and position 2 is the last
        // one, so it is overwritten to 4. The result is top, middle and bottom.
        int pos = 0;
        if (position == 0) pos = 2;
        if (position > 0) pos = 3;
        if (position == adapter.getCount() - 1) pos = 4;
        // Both row layouts need a view with id doc_row; that view's background changes, not the
        // row root's.
        View row_set = row.findViewById(R.id.doc_row);
        row_set.setBackgroundResource(bgs[pos]);
        return  row;

        }

    }

    /**
     * Holds one parsed section; iid is its position in the list.
     */
    private class newItem {

        public String title;
        public String number;
        public String body;
        public int iid;

        public newItem(String title, String number, String body, int iid) {
            this.title = title;
            this.number = number;
            this.body = body;
            this.iid = iid;
        }
    }

}
