/*
 * Collects a phone number, account, verification code, PIN and merchant code, and posts them as
 * one JSON body to the subscription endpoint. The button handler rewrites the phone number, shows
 * a blocking progress dialog and calls sendRequest. The Volley callbacks of that request close the
 * dialog, toast the server's message and open nyadiedo_menu on success. The dialog, the lazily
 * built request queue and the parsed status fields are instance state shared by the click handler
 * and the callbacks, and onDestroy stops the queue.
 */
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

public class nyadiedo_reg_two extends AppCompatActivity {
    /**
     * Form inputs bound once in onCreate; their text is read again on every click, so edits made
     * between taps are picked up.
     */
    TextView phone_number,client_account,client_ver_code,client_mc,client_pin;
    Button sendButton;
    ProgressDialog loading_;
    RequestQueue requestQueue;
    /**
     * Per-attempt socket timeout in milliseconds, passed to DefaultRetryPolicy.
     */
    public static final int REQUEST_TIMEOUT_MS = 10000;

    /**
     * Snapshots of the form taken at click time; cust_msisdn holds the rewritten number, not the
     * raw input, and message holds the last server reply.
     */
    String cust_pin,cust_verfication_code,cust_msisdn,cust_mc,cust_account,message;
    String status;
    /**
     * Overwritten by every response in onResponse and never reset between requests.
     */
    int status_code;


    /**
     * The action field in the JSON body, not the URL, selects the server operation for this
     * screen.
     */
    String url = "https://api.example/NyadiedoApi/";
    String action = "nyadiedo_complete_subscription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyadiedo_reg_two);
        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A blank title of spaces keeps the activity label from showing in the toolbar.
        getSupportActionBar().setTitle("   ");
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the arrow's opaque pixels, so it keeps its shape and turns white.
        upArrow.setColorFilter(
                getResources().getColor(android.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        phone_number = (TextView) findViewById(R.id.nyadiedo_com_phone_number);
        client_account = (TextView) findViewById(R.id.nyadiedo_com_account);
        client_ver_code = (TextView) findViewById(R.id.nyadiedo_com_verification_code);
        client_pin = (TextView) findViewById(R.id.nyadiedo_com_pin);
        client_mc = (TextView) findViewById(R.id.nyadiedo_com_mc);

        sendButton = (Button)findViewById(R.id.nyadiedo_send_two);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cust_msisdn = phone_number.getText().toString();
                cust_account = client_account.getText().toString();
                cust_verfication_code = client_ver_code.getText().toString();
                cust_pin = client_pin.getText().toString();
                cust_mc = client_mc.getText().toString();


                // Only a 10-character entry is accepted. Its first character is dropped and 256 is
                // put in front, so 0712345678 becomes 256712345678. Any other length, including a
                // number already in that form, stops here with a toast and sends nothing.
                if(cust_msisdn.length() == 10) {
                    StringBuilder msisdnBuilder = new StringBuilder(cust_msisdn);
                    msisdnBuilder.deleteCharAt(0);
                    cust_msisdn = "256"+msisdnBuilder.toString();
                    // The dialog is indeterminate and shown before the request is queued, and
                    // every callback path dismisses or cancels it.
                    loading_ = ProgressDialog.show(nyadiedo_reg_two.this, " ", "Loading.... PLEASE WAIT...", true);
                    // send first request
                    sendRequest(action,cust_msisdn,cust_account,cust_verfication_code,cust_pin,cust_mc);
                }else{
                    Toast.makeText(nyadiedo_reg_two.this, "please enter the correct details ",Toast.LENGTH_LONG).show();
                }


            }
        });


    }

    /**
     * Builds a flat JSON object from the six strings and queues a POST. Nothing is returned; the
     * results arrive later on the main thread through the two listeners.
     */
    private void sendRequest(String action, String c_msisdn, String c_account, String c_verfication_code,String c_pin,String c_mc) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("merchant_code", c_mc);
        params.put("action", action);
        params.put("phone", c_msisdn);
        params.put("account", c_account);
        params.put("verification_code", c_verfication_code);
        params.put("pin",c_pin);


        // Each map entry becomes one string field of the request body, and empty boxes are sent as
        // empty strings.
        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (loading_ != null) {
                        loading_.dismiss();
                    }


                    // getString throws JSONException if any of these keys is missing. The catch
                    // then cancels the progress dialog and shows the busy message.
                    status = response.getString("status");
                    status_code = Integer.parseInt(response.getString("status_code"));
                    message = response.getString("message");
                    // The server's message is shown before the branch, so on failure the user sees
                    // it first and then the generic prompt.
                    Toast.makeText(nyadiedo_reg_two.this, message,Toast.LENGTH_LONG).show();

                    if(status.equals("OK") && status_code > 200){
                        // register is a sucess move to next
                        Intent i = new Intent(nyadiedo_reg_two.this,nyadiedo_menu.class);
                        // This activity is not finished, so pressing back from the menu returns to
                        // the filled-in form.
                        startActivity(i);


                    }else {
                        Toast.makeText(nyadiedo_reg_two.this, "Please enter proper details to proceed", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {

                    loading_.cancel();
                    Toast.makeText(nyadiedo_reg_two.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures, for timeouts after its retries and for
                // non-2xx HTTP replies.
                Toast.makeText(nyadiedo_reg_two.this, "System is busy please try again later. Thank you ",Toast.LENGTH_LONG).show();
                if(loading_ != null){
                    loading_.dismiss();
                }
            }
        });

        // A POST that times out may be sent again under this policy, so the server can receive the
        // same subscription attempt more than once.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(

                REQUEST_TIMEOUT_MS, // TIMEOUT
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // max number of retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The queue is created on first use and then reused for every later tap on this activity
        // instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so no queued request is processed after
            // the activity is destroyed.
            requestQueue.stop();
        }
    }
}
