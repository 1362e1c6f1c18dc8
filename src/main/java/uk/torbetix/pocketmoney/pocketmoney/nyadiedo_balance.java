package uk.torbetix.pocketmoney.pocketmoney;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance check screen: it posts the entered account, merchant code and PIN, and opens the menu
 * screen when the server accepts the request.
 */
public class nyadiedo_balance extends AppCompatActivity {
    public static final int REQUEST_TIMEOUT_MS = 10000;
    ListView listview;
    TextView phone_number;
    TextView client_account;
    TextView client_mc;
    TextView client_pin;
    Button sendButton;
    String cust_pin;
    String cust_mc;
    String cust_account;
    String cust_msisdn;
    int status_code;
    String status;
    String message;
    String url = "https://api.example/NyadiedoApi/";
    String action = "nyadiedo_balance_check";
    ProgressDialog loading_;
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyadiedo_balance);

        //setting up the tool bar style and setting
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("   ");

        // The stock back arrow is tinted white with SRC_ATOP, so only its opaque pixels take the
        // colour and the arrow keeps its shape.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        //retrieving the values from the EditText  controls
        client_account = (TextView) findViewById(R.id.nyadiedo_withdraw_account);
        client_pin = (TextView) findViewById(R.id.nyadiedo_withdraw_amount);
        client_mc = (TextView) findViewById(R.id.nyadiedo_withdraw_mc);


        //assigning an onClick listener for the button
        sendButton = (Button) findViewById(R.id.nyadiedo_send_bal);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The fields are read again on every click, so edits made after a failed attempt
                // are what gets sent.
                cust_pin = client_pin.getText().toString();
                cust_mc = client_mc.getText().toString();
                cust_account = client_account.getText().toString();

                 // The dialog is indeterminate and only the response or error listener dismisses
                 // it, so it covers the screen for the whole round trip.
                 loading_ = ProgressDialog.show(nyadiedo_balance.this, " ", "Loading.... PLEASE WAIT...", true);

                sendRequest(action, cust_account, cust_mc, cust_pin);

            }
        });

    }

    //Send data to the server
    private void sendRequest(String action, String c_account, String c_mc, String c_pin) {
        //initialising a new maps with key value pairs
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("merchant_code", c_mc);
        params.put("account", c_account);
        params.put("pin", c_pin);
        JSONObject parameters = new JSONObject(params);

        // Volley delivers both listeners on the main thread, which is why they can show toasts and
        // start activities directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (loading_ != null) {

                                loading_.dismiss();
                            }

                            // getString throws JSONException if any of these keys is missing, so a
                            // partial reply shows only the busy message.
                            status = response.getString("status");
                            status_code = Integer.parseInt(response.getString("status_code"));
                            message = response.getString("message");

                            //print out the respence into a toast
                            Toast.makeText(nyadiedo_balance.this, message, Toast.LENGTH_LONG).show();
                            // The status comparison is case-sensitive, so "ok" counts as a
                            // failure.
                            if (status.equals("OK") && status_code > 200) {
                                //starts the menu activity
                                Intent i = new Intent(nyadiedo_balance.this, nyadiedo_menu.class);
                                startActivity(i);

                            } else {
                                Toast.makeText(nyadiedo_balance.this, "Please enter proper details to proceed", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException exception) {
                            loading_.cancel();
                            Toast.makeText(nyadiedo_balance.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // This covers network failures, timeouts after the retry, and HTTP error
                        // statuses.
                        Toast.makeText(nyadiedo_balance.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        if (loading_ != null) {

                            loading_.dismiss();
                        }

                    }
                });
        // REQUEST_TIMEOUT_MS, ten seconds, is the first attempt's timeout. With Volley's default of
        // one retry and a backoff multiplier of 1, the retry waits 10000 + 10000 × 1 = 20000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The first send builds the screen's queue; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
