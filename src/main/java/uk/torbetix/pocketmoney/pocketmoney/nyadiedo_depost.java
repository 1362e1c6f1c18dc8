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
 * Deposit screen: it collects phone, account, amount, item and merchant code, checks the phone
 * length, then posts the deposit and opens the menu screen on success.
 */
public class nyadiedo_depost extends AppCompatActivity {
    public static final int REQUEST_TIMEOUT_MS = 10000;
    TextView phone_number;
    TextView client_account;
    TextView client_amount;
    TextView deposit_item;
    Button sendButton;
    TextView client_mc;
    String cust_deposit_mc;
    String cust_msisdn;
    String cust_account;
    String cust_amount;
    String cust_deposit_item;
    int status_code;
    String status;
    String message;
    String url = "https://api.example/NyadiedoApi/";
    String action = "nyadiedo_deposit";
    ProgressDialog loading_;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyadiedo_depost);
        //setting the navigation tool bar style and settings
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("   ");

        // The back arrow is tinted white with SRC_ATOP so it keeps its shape against the toolbar.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        //retrieving the deposit values from the EditText  controls
        phone_number = (TextView) findViewById(R.id.nyadiedo_deposit_phone);
        client_account = (TextView) findViewById(R.id.nyadiedo_deposit_account);
        client_amount = (TextView) findViewById(R.id.nyadiedo_deposit_amount);
        deposit_item = (TextView) findViewById(R.id.nyadiedo_deposit_item);
        client_mc = (TextView) findViewById(R.id.nyadiedo_deposit_mc);

        //assigning an onClick listener for the button
        sendButton = (Button) findViewById(R.id.nyadiedo_send_deposit);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // this is a listener that will allows us handle the click event on the send button
                //first we retrieve the values from the textEdit and store them into our local vars

                cust_msisdn = phone_number.getText().toString();
                cust_account = client_account.getText().toString();
                cust_amount = client_amount.getText().toString();
                cust_deposit_item = deposit_item.getText().toString();
                cust_deposit_mc = client_mc.getText().toString();

                //instructing our app to find if the phone number is 10 character long and then start our function
                if (cust_msisdn.length() == 10) {

                    //removing first character in the phone number
                    StringBuilder msisdnBuilder = new StringBuilder(cust_msisdn);
                    // The leading character is dropped and 256 is put in front, e.g. "0712345678"
                    // becomes "256712345678", which is 12 characters.
                    msisdnBuilder.deleteCharAt(0);
                    //adding the country code
                    cust_msisdn = "256" + msisdnBuilder.toString(); // this will return a string
                    // The dialog is only shown once the number passes the check, so a rejected
                    // entry never leaves a dialog open.
                    loading_ = ProgressDialog.show(nyadiedo_depost.this, " ", "Loading.... PLEASE WAIT...", true);

                    sendRequest(action, cust_msisdn, cust_account, cust_amount, cust_deposit_item, cust_deposit_mc);


                } else {
                    Toast.makeText(nyadiedo_depost.this, "please enter the correct details ", Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    /**
     * Builds a JSON body from the values and posts it. Both listeners run on the main thread and
     * update the UI there.
     */
    private void sendRequest(String action, String c_msisdn, String c_account, String c_amount, String c_item, String c_mc) {
        //initialising a new maps with key value pairs
        Map<String, String> params = new HashMap<>();


        params.put("action", action);
        params.put("merchant_code", c_mc);
        params.put("phone", c_msisdn);
        params.put("account", c_account);
        params.put("amount", c_amount);
        params.put("item", c_item);
        // The body holds exactly the six keys put above, and their order in the JSON is not fixed
        // because it comes from a HashMap.
        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (loading_ != null) {

                                loading_.dismiss();
                            }

                            // A missing key throws JSONException here and shows the busy message
                            // instead of both toasts.
                            status = response.getString("status");
                            status_code = Integer.parseInt(response.getString("status_code"));
                            message = response.getString("message");

                            //print out the respence into a toast
                            Toast.makeText(nyadiedo_depost.this, message, Toast.LENGTH_LONG).show();
                            // "OK" must match exactly, case included, before the menu screen
                            // opens.
                            if (status.equals("OK") && status_code > 200) {
                                //starts the menu activity
                                Intent i = new Intent(nyadiedo_depost.this, nyadiedo_menu.class);
                                startActivity(i);

                            } else {
                                Toast.makeText(nyadiedo_depost.this, "Please enter proper details to proceed", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException exception) {
                            loading_.cancel();
                            Toast.makeText(nyadiedo_depost.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // This is reached on network failure, timeout after the retry, or an HTTP
                        // error status.
                        Toast.makeText(nyadiedo_depost.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        if (loading_ != null) {

                            loading_.dismiss();
                        }

                    }
                });
        // REQUEST_TIMEOUT_MS is the first attempt's timeout. With Volley's default one retry and
        // multiplier 1, the retry waits 20000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The first deposit sent builds the screen's queue; onDestroy stops it.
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
