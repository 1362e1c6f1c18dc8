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
 * Registration first step: it takes phone, account and merchant code, checks the phone length,
 * posts a subscription, and moves on to nyadiedo_reg_two on success.
 */
public class nyadiedo_reg extends AppCompatActivity {
    TextView phone_number;
    TextView client_account;
    TextView client_mc;
    Button sendButton;
    String cust_mc;
    String cust_msisdn;
    String cust_account;
    int status_code;
    String status;
    String message;
    String url = "https://api.example/NyadiedoApi/";
    String action = "nyadiedo_subscription";
    ProgressDialog loading_;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyadiedo);
        //setting up the tool bar style and setting
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("   ");

        // The back arrow is tinted white with SRC_ATOP so only its drawn pixels change colour.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        //retrieving the registration values from the EditText  controls
        phone_number = (TextView) findViewById(R.id.nyadiedo_phone_number);
        client_account = (TextView) findViewById(R.id.nyadiedo_account_number);
        client_mc = (TextView) findViewById(R.id.nyadiedo_merchant_code);

        //assigning an onClick listener for the button
        sendButton = (Button) findViewById(R.id.nyadiedo_send_one);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // this is a listener that will allows us handle the click event on the send button within the registration
                //first we retrieve the values from the textEdit and store them into our local vars

                cust_account = client_account.getText().toString();
                cust_msisdn = phone_number.getText().toString();
                cust_mc = client_mc.getText().toString();


                //instructing our app to find if the phone number is 10 character long and then start our function
                if (cust_msisdn.length() == 10) {

                    //removing first character in the phone number
                    StringBuilder msisdnBuilder = new StringBuilder(cust_msisdn);
                    // The first character is removed and 256 is put in front, e.g. "0772000000"
                    // becomes "256772000000", which is 12 characters.
                    msisdnBuilder.deleteCharAt(0);
                    //adding the country code
                    cust_msisdn = "256" + msisdnBuilder.toString(); // this will return a string
                    // The dialog appears only after the length check, and only a listener dismisses
                    // it.
                    loading_ = ProgressDialog.show(nyadiedo_reg.this, " ", "Loading.... PLEASE WAIT...", true);

                    sendRequest(action, cust_account, cust_msisdn, cust_mc);


                } else {
                    Toast.makeText(nyadiedo_reg.this, "please enter the correct details ", Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    public static final int REQUEST_TIMEOUT_MS = 10000;

    //Send data to the server
    private void sendRequest(String action, String c_account, String c_msisdn, String c_mc) {
        //initialising a new maps with key value pairs
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("account", c_account);
        params.put("phone", c_msisdn);
        params.put("merchant_code", c_mc);
        // The JSON body holds exactly these four keys, in no fixed order.
        JSONObject parameters = new JSONObject(params);

        // Volley calls both listeners back on the main thread, so they can touch the UI.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (loading_ != null) {

                                loading_.dismiss();
                            }

                            // If "status", "status_code" or "message" is absent, JSONException is
                            // thrown here and only the busy message is shown.
                            status = response.getString("status");
                            status_code = Integer.parseInt(response.getString("status_code"));
                            message = response.getString("message");

                            //print out the respence into a toast
                            Toast.makeText(nyadiedo_reg.this, message, Toast.LENGTH_LONG).show();
                            // Success opens the second registration step, not the menu. The "OK"
                            // match is case-sensitive.
                            if (status.equals("OK") && status_code > 200) {
                                //starts the second registration activity
                                Intent i = new Intent(nyadiedo_reg.this, nyadiedo_reg_two.class);
                                startActivity(i);

                            } else {
                                Toast.makeText(nyadiedo_reg.this, "Please enter a registered number and account number to proceed", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException exception) {
                            loading_.cancel();
                            Toast.makeText(nyadiedo_reg.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any transport failure, timeout after the retry, or HTTP error status
                        // ends up here.
                        Toast.makeText(nyadiedo_reg.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        if (loading_ != null) {

                            loading_.dismiss();
                        }

                    }
                });
        // REQUEST_TIMEOUT_MS is the first attempt's timeout. With Volley's default single retry and
        // multiplier 1, the retry allows 20000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The first registration attempt builds the screen's queue; onDestroy stops it.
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
