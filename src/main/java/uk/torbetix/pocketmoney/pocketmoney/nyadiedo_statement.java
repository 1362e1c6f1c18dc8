/*
 * Posts a mini-statement request built from an account, a merchant code and a PIN, and shows the
 * server's reply as toast messages. The click handler copies the three fields, shows a progress
 * dialog and calls sendRequest. The Volley listeners close that dialog and report the outcome, and
 * the screen stays open in every case. The dialog, the lazily created queue and the last parsed
 * status are shared instance state, and onDestroy stops the queue.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.app.ProgressDialog;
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

public class nyadiedo_statement extends AppCompatActivity {
    TextView client_account,client_mc,pin;
    Button sendButton;
    ProgressDialog loading_;
    RequestQueue requestQueue;
    /**
     * Per-attempt socket timeout in milliseconds for DefaultRetryPolicy.
     */
    public static final int REQUEST_TIMEOUT_MS = 10000;

    String cust_pin,cust_mc,cust_account,message;
    String status;
    /**
     * Overwritten by each response and never cleared between requests.
     */
    int status_code;


    String url = "https://api.example/NyadiedoApi/";
    /**
     * Sent as the action field, which selects the operation at the shared endpoint.
     */
    String action = "nyadiedo_mini_statement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyadiedo_statement);
        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blank spaces leave the toolbar with no visible title text.
        getSupportActionBar().setTitle("   ");
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the arrow's own pixels white, so its outline stays intact.
        upArrow.setColorFilter(
                getResources().getColor(android.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        client_account = (TextView) findViewById(R.id.nyadiedo_withdraw_account);
        pin = (TextView) findViewById(R.id.nyadiedo_withdraw_amount);
        client_mc = (TextView) findViewById(R.id.nyadiedo_withdraw_mc);

        sendButton = (Button)findViewById(R.id.nyadiedo_send_bal);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // There is no length or emptiness check here: whatever the three boxes hold is
                    // sent, and each tap queues another request.
                    cust_pin = pin.getText().toString();
                    cust_mc = client_mc.getText().toString();
                    cust_account = client_account.getText().toString();

                            // The dialog is shown before queuing, and every listener path below
                            // dismisses or cancels it.
                            loading_ = ProgressDialog.show(nyadiedo_statement.this, " ", "Loading.... PLEASE WAIT...", true);
                            // send first request
                            sendRequest(action, cust_account, cust_mc, cust_pin);

            }
        });


    }

    /**
     * The arguments come in the order action, account, merchant code, PIN, which matches the call
     * in onClick; each becomes one string field of the POST body.
     */
    private void sendRequest(String action, String c_account, String c_mc, String c_pin) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("merchant_code", c_mc);
        params.put("account", c_account);
        params.put("pin",c_pin);


        // Map entries become top-level string fields of the JSON body.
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
                    // The server's message is toasted for every parsed reply, whatever the status.
                    Toast.makeText(nyadiedo_statement.this, message,Toast.LENGTH_LONG).show();

                    if(status.equals("OK") && status_code > 200){
                        // On success the server message is the only output, queued as a second
                        // identical toast after the one above; no other screen opens.
                        Toast.makeText(nyadiedo_statement.this, message,Toast.LENGTH_LONG).show();


                    }else {
                        Toast.makeText(nyadiedo_statement.this, "Please enter proper details to proceed", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {

                    // loading_ is set before every request is queued, so it is non-null here.
                    loading_.cancel();
                    Toast.makeText(nyadiedo_statement.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failure, on timeout after retries and on a non-2xx HTTP
                // reply.
                Toast.makeText(nyadiedo_statement.this, "System is busy please try again later. Thank you ",Toast.LENGTH_LONG).show();
                if(loading_ != null){
                    loading_.dismiss();
                }
            }
        });

        // A timed-out POST may be resent under this policy, so the server can see the same
        // statement request twice.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(

                REQUEST_TIMEOUT_MS, // TIMEOUT
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // max number of retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The queue is created on the first tap and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatchers once the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
