/*
 * Loads the user's favourite lots from the server and lists them grouped by auction, each group
 * led by a header row. doSubmit works out login state from the "userid" setting that LoginActivity
 * stores, then requests the list. On success it turns the JSON into newItem entries held by a
 * MenuAdapter. getView draws headers and lots and colours each lot's frame by bidding state.
 * Tapping a lot opens LotActivity through the host activity. Without a network no request is made
 * and a toast is shown instead.
 */
package com.calbevo.damonlineapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnozo.shutterbug.FetchableImageView;
import com.loopj.android.http.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesFragment extends ListFragment {

    public int auction_id;
    String searchquery = "";
    String auctionheader = "";
    /**
     * Both are written by doSubmit before the request and read by getView when it colours rows;
     * user_id stays 0 when logged out.
     */
    Boolean is_loggedin = false;
    int user_id = 0;
    Common c = new Common();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        auction_id = 1;

        if (c.isNetworkAvailable(getActivity())) {
            doSubmit();
        } else {
            Toast.makeText(getActivity(), R.string.NoInternetData, 2000).show();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (((newItem) getListAdapter().getItem(position)).is_header) return; // an auction's header row, no lot
        //lot clicked
        Intent lotview = new Intent(v.getContext(), LotActivity.class);
        // getView set the row's view id to its lot_id, so this is the lot id, not the list
        // position. Because the call goes through the activity, the result with request code 10
        // arrives at the host activity's onActivityResult.
        lotview.putExtra("lot_id", v.getId());
        lotview.putExtra("auction_id", ((newItem) getListAdapter().getItem(position)).auction_id);
        getActivity().startActivityForResult(lotview, 10);
    }

    public void doSubmit() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The host layout must contain a progress bar with id loder. It stays visible until the
        // success or failure handler hides it.
        ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.loder);
        pb.setVisibility(View.VISIBLE);

        DatabaseHandler db = new DatabaseHandler(getActivity());

        Settings userid = db.getSettingByKey("userid");
        // Logged in means the stored value is neither "0" nor empty. For example, "42" gives
        // is_loggedin true and user_id 42.
        is_loggedin = (!"0".equals(userid.getValue()) && !"".equals(userid.getValue()));
        user_id = (is_loggedin) ? Integer.parseInt(userid.getValue()) : 0;

        String newurl = "http://app.lotshop.example/favorites.php";

        if (is_loggedin) {
            newurl += "?user_id="+userid.getValue();
        }

        // The seed, the current time in whole seconds, makes each request URL different.
        long seed = System.currentTimeMillis()/1000;
        // The separator depends on whether user_id already opened the query: "?seed=..." when
        // logged out, "&seed=..." after "?user_id=..." when logged in.
        newurl += (is_loggedin ? "&" : "?") + "seed="+seed;

        client.get(newurl, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject results) {
                if (getActivity() == null) return; // the screen was left before the answer came
                MenuAdapter adapter = new MenuAdapter(getActivity());


                try {
                    // Divisor that turns each DKK bid into euros.
                    Double convertion = results.getDouble("euro_value");

                    // rows is an array of groups, one per auction. Each group is an array of
                    // objects holding auction_id and a cells object.
                    JSONArray sections = results.getJSONArray("rows");

                    if (sections != null) {
                        for (int j = 0; j < sections.length(); j++) {

                            JSONArray rows = sections.getJSONArray(j);
                            // This flag is reset for every group, so the first row of each group
                            // also yields a header item carrying that auction's auction_header
                            // label.
                            Boolean is_first = true;

                            if (rows != null) {
                                // rows
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject cell = rows.getJSONObject(i);
                                    JSONObject row = cell.getJSONObject("cells");
                                    String auction_id_text = cell.getString("auction_id");

                                    if (is_first) {
                                        //add header
                                        String lbl = row.getString("auction_header");
                                        // Header items carry only the label and the auction id.
                                        // Their zero lot fields are never read, because getView
                                        // and onListItemClick branch on is_header first.
                                        adapter.add(new newItem(lbl, 0, "", 0, "", false, true, Integer.parseInt(auction_id_text), 0, 0, 0, 0));
                                        is_first = false;
                                    }

                                    if (row != null) {
                                        //catalog lot add
                                        String lbl = row.getString("description");
                                        String lotid = row.getString("lot_id");
                                        int bid_amount = row.getInt("lot_bid");
                                        String catalog_code = row.getString("catalog_number");
                                        String flag = row.getString("flag");
                                        double euroamount;

                                        // A German currency format with its symbol blanked gives
                                        // numbers grouped with dots and a decimal comma. For
                                        // example, lot_bid 1500 with euro_value 7.5 gives
                                        // euroamount 200.0, shown as the digits 1.500,00 and
                                        // 200,00 after the DKK and EUR prefixes.
                                        NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                                        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) n).getDecimalFormatSymbols();
                                        decimalFormatSymbols.setCurrencySymbol("");
                                        ((DecimalFormat) n).setDecimalFormatSymbols(decimalFormatSymbols);
                                        // An int divided by a Double unboxes to double division,
                                        // so 1500 / 7.5 keeps its fraction.
                                        euroamount = bid_amount/convertion;

                                        String formatted_bid_amount = n.format(bid_amount);
                                        String formatted_euroamount = n.format(euroamount);

                                        // A flag of "cancelled" marks the lot as cancelled.
                                        // lot_bidder and max_auto_bidder become bidder and
                                        // autobidder, which getView compares with user_id.
                                        adapter.add(new newItem(lbl, bid_amount, "DKK " + formatted_bid_amount + " / EUR " + formatted_euroamount, Integer.parseInt(lotid), catalog_code, flag.equals("cancelled"), false, Integer.parseInt(auction_id_text),  row.getInt("lot_bidder"), 0, row.getInt("max_auto_bidder"), 0));
                                    }
                                }

                                // The same adapter is set after each group, so the list already
                                // shows every group parsed before a later JSONException.
                                setListAdapter(adapter);
                                Activity a = getActivity();
                                // The header bar is only updated when the host is a
                                // CatalogActivity; under FavoritesActivity this step is skipped.
                                if(a instanceof CatalogActivity) {
                                    ((CatalogActivity)a).enableHomeAsBack();
                                    ((CatalogActivity)a).updateHeaderBar(auctionheader);
                                }

                            }
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged; the progress bar is still hidden below.
                    Log.i("exeption", e.getLocalizedMessage());
                }


                ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.loder);
                pb.setVisibility(ProgressBar.INVISIBLE);

            }
            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                //Handle http failures
                if (getActivity() == null) return;
                // A failed request only logs and hides the progress bar; the list keeps whatever
                // adapter it had.
                Log.i("errorResponse", String.valueOf(errorResponse));
                ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.loder);
                pb.setVisibility(ProgressBar.INVISIBLE);

            }
        });

    }

    public void resubmit(String newsearchstring) {
        // Stores the new search text and repeats the whole request.
        searchquery = newsearchstring;
        doSubmit();
    }

    public class MenuAdapter extends ArrayAdapter<newItem> {

        public MenuAdapter(Context context) {

            super(context,  0);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new layout that matches the item kind, so a header never reuses
            // a lot row or the other way round.
            Boolean is_header = getItem(position).is_header;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorites_row, null);
            }

            if (is_header) {
                //header
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_row_header, null);
                TextView title = (TextView) convertView.findViewById(R.id.auction_header);
                title.setText(Html.fromHtml(getItem(position).label));
            } else {

                int auction_id = getItem(position).auction_id;
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_row, null);

                int lot_id = getItem(position).lot_id;
                FetchableImageView thumb = (FetchableImageView) convertView.findViewById(R.id.catalog_image); //set image to image view
                // Cancelled lots show a bundled image. Other lots load a 190x144 thumbnail
                // addressed by auction id and lot id, with a placeholder shown until it arrives.
                if (getItem(position).is_cancelled) {
                    thumb.setImageResource(R.drawable.cancelled);
                } else {
                    String newurl = "http://lotshop.example/auction_images/"+auction_id+"/190x144/"+lot_id+".jpg";
                    thumb.setImage(newurl, R.drawable.placeholder);
                }

                TextView title = (TextView) convertView.findViewById(R.id.catalog_description);
                title.setText(getItem(position).label);

                TextView amounts = (TextView) convertView.findViewById(R.id.catalog_amount);
                amounts.setText(getItem(position).amounts);

                TextView catalogcode = (TextView) convertView.findViewById(R.id.catalog_code);
                catalogcode.setText("Lot "+getItem(position).catalog_code);
                // onListItemClick reads this id back as the lot id.
                convertView.setId(getItem(position).lot_id);

                //hide elements
                TextView day_name = (TextView)convertView.findViewById(R.id.catalog_row_time_remaining);
                // The shared catalog_row layout has a time-remaining field that this list does not
                // fill, so it is hidden.
                day_name.setVisibility(View.INVISIBLE);

                View catalog_image_wrapper = convertView.findViewById(R.id.catalog_image_wrapper);

                //show hide bid button and bidder
                if (is_loggedin) {
                    if(getItem(position).bid_amount > 0) {
                        if(getItem(position).bidder == user_id) {
                            //me leading
                            catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smgrn);
                        } else {
                            if(getItem(position).mybid > 0) {
                                //lost
                                catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smred);

                            } else {
                                //no prev bids
                                catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smblk);
                            }
                        }
                    } else {
                        catalog_image_wrapper.setBackgroundResource(R.drawable.byd_smblk);
                    }

                    //set bid now or automatic bid
                    TextView cbtext = (TextView)convertView.findViewById(R.id.catalog_bid_now_text);
                    // When the user is the lot's automatic bidder, the button text reads auto.
                    if (user_id == getItem(position).autobidder) cbtext.setText(R.string.auto);

                }
            }
            // Return the completed view to render on screen
            return convertView;
        }

    }

    /**
     * One list entry, either an auction header (is_header true) or a lot. The constructor's
     * arguments follow a different order from the fields: bid_amount comes second, amounts third
     * and lot_id fourth.
     */
    private class newItem {

        public String label;
        public int bid_amount;
        public int lot_id;
        public String catalog_code;
        public int auction_id;
        public String amounts;
        public Boolean is_cancelled;
        public Boolean is_header;
        public int bidder;
        public int mybid;
        public int autobidder;
        public int end_time_seconds;

        public newItem(String label, int bid_amount, String amounts, int lot_id, String catalog_code, Boolean is_cancelled, Boolean is_header, int auction_id, int bidder, int mybid, int ab, int etime) {
            this.label = label;
            this.bid_amount = bid_amount;
            this.amounts = amounts;
            this.lot_id = lot_id;
            this.catalog_code = catalog_code;
            this.is_cancelled = is_cancelled;
            this.is_header = is_header;
            this.auction_id = auction_id;
            this.bidder = bidder;
            this.mybid = mybid;
            this.autobidder = ab;
            this.end_time_seconds = etime;
        }

    }

}
