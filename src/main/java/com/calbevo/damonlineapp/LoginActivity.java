/*
 * Signs the user in against the server and stores the account in local settings. login_intent
 * takes a View, as layout click handlers do. It reads the two text fields, sends them as
 * URL-encoded query parameters and waits for the JSON answer. On success the user id, email and
 * code are saved through DatabaseHandler and the screen closes; FavoritesFragment later reads the
 * stored "userid".
 */
package com.calbevo.damonlineapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


    String username, password;

    public LoginActivity() {
        super(R.string.title_bar_slide);
    }

    public void login_intent(View v) {

        EditText uname = (EditText)findViewById(R.id.text_username);
        EditText pword = (EditText)findViewById(R.id.text_password);

        username = uname.getText().toString();
        password = pword.getText().toString();

        AsyncHttpClient client = new AsyncHttpClient();
        ProgressBar pb = (ProgressBar) findViewById(R.id.loder);
        pb.setVisibility(View.VISIBLE);
        // Uri.encode escapes characters such as & and spaces, so the credentials cannot break the
        // query string.
        String newurl = "http://app.lotshop.example/login.php?username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&salt=123456789";
        client.get(newurl, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject results) {

                Log.i("response", results.toString());
                ProgressBar pb = (ProgressBar) findViewById(R.id.loder);
                pb.setVisibility(ProgressBar.INVISIBLE);
                try {
                int ok = results.getInt("ok");
                // Any ok above 0 counts as success. Zero or a negative value shows the
                // invalid-user toast and keeps the screen open.
                Boolean isok = ( ok > 0);
                if (isok) {
                        JSONObject cell = results.getJSONObject("row");
                        //write to db
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        // The values are stored under "userid", "username" and "usercode".
                        // FavoritesFragment treats any "userid" other than "0" or empty as logged
                        // in.
                        db.saveSetting(new Settings("userid", cell.getString("user_id")));
                        db.saveSetting(new Settings("username", cell.getString("email")));
                        db.saveSetting(new Settings("usercode", cell.getString("code")));
                    finish();

                } else {
                    Toast.makeText(getApplication(), R.string.invalid_user, 2000).show();
                }
                } catch (JSONException e) {
                    // A missing ok or row field is only logged; the progress bar was already
                    // hidden at the top of onSuccess.
                    Log.i("exception", e.getLocalizedMessage());
                }



            }
            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                //Handle http failures
                Log.i("errresponse", String.valueOf(errorResponse));
                ProgressBar pb = (ProgressBar) findViewById(R.id.loder);
                pb.setVisibility(ProgressBar.INVISIBLE);

            }
        });

    }

    public void cancel_loginintent(View v) {
        // Closes the screen without saving anything.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setSlidingActionBarEnabled(true);
        setTitle(R.string.title_bar_login);
        getSupportActionBar().setIcon(R.drawable.action);

    }

    @Override
    public void menuWillOpen() {
        //hide keybord
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of whichever view has focus when the sliding menu opens.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
