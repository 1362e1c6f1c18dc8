/*
 * Collects an amount and two ten-digit phone numbers, rewrites both numbers into a prefixed form,
 * and runs a two-step airtime transfer against one JSON endpoint. The button's click handler
 * checks the input, shows a progress dialog held in loading_ and calls sendAirtime. That reply
 * fills the fee fields and opens a confirmation dialog. Pressing Submit there calls
 * sendConfirmation with the stored sender number and opens dialDialog, which the confirmation
 * reply may dismiss again. All requests share one Volley queue that is built on first use and
 * stopped by onDestroy, and Volley delivers every reply on the main thread, so the callbacks can
 * touch views and these fields directly.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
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

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class secondActivity extends AppCompatActivity {

    /**
     * Socket timeout for each attempt, in milliseconds, which sendAirtime and sendConfirmation
     * pass to DefaultRetryPolicy; 10000 gives each try ten seconds.
     */
    public  static final  int REQUEST_TIMEOUT_MS =10000;
    Button airtimeButton;

    TextView airtime_amount;
    TextView airtime_sender;
    TextView airtime_receiver;

    String cust_action;
    String cust_amount;
    /**
     * Holds the sender number in its prefixed form after a valid click; the Submit button of the
     * confirmation dialog reads it from here, so a later click that changes it also changes what
     * is confirmed.
     */
    String cust_msisdn;
    String cust_phone;

    /**
     * Every request in this screen posts to this one address, and the steps differ only in their
     * action field and the other fields sent.
     */
    String url = "https://service.example/Api";
    /**
     * Action for the first step, which returns the quote; actionTwo is sent later by the Submit
     * button of the confirmation dialog.
     */
    String action = "airtime_transfer";
    String actionTwo = "airtime_transfer_confirmed";

    /**
     * Progress dialog created anew on each valid click and shared by the callbacks; it is null
     * until the first valid click, which is why some listeners check it before use.
     */
    ProgressDialog loading_;
    /**
     * Prompt asking the user to approve on the handset; it is built in the Submit handler and
     * dismissed by sendConfirmation's callbacks when the second step fails.
     */
    AlertDialog dialDialog;
    /**
     * status, message and code are parsed from the first reply by sendAirtime and kept as fields,
     * so each new reply overwrites the previous values.
     */
    String message;
    String status;
    int code;
    /**
     * Written only by the success listener in send_airtime.
     */
    JSONObject server_response;
    JsonObjectRequest jsObjRequest;
    /**
     * Created by whichever request method runs first and reused by every later request.
     */
    RequestQueue requestQueue;
    AlertDialog alertDialog;
    Snackbar snackbar ;
    JSONObject confirmation_message;

    /**
     * total_mm, charge and receiver are copied as strings from the reply's confirmation object;
     * total_mm minus charge gives the amount shown in the dialog.
     */
    String total_mm;
    String charge;
    String receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A title of three spaces keeps the toolbar text blank while the up arrow still shows.
        getSupportActionBar().setTitle("   ");

        // We need to do the up arrow's color change like this:
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP keeps the arrow's shape from the drawable and fills it with white.
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        airtime_amount = (TextView)findViewById(R.id.airtime_amount);
        airtime_receiver = (TextView)findViewById(R.id.airtime_receiver);
        airtime_sender = (TextView)findViewById(R.id.airtime_sender);

        airtimeButton = (Button)findViewById(R.id.airtime);

        airtimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are read at click time, so each press uses what is on screen at that
                // moment.
                cust_amount = airtime_amount.getText().toString();
                cust_msisdn =airtime_sender.getText().toString();
                cust_phone = airtime_receiver.getText().toString();
                //call the method

                if(cust_phone.length() == 10 && cust_msisdn.length() == 10){

                    String a_code = "256";

                    /// concactinate the country

                    StringBuilder receiverBuilder = new StringBuilder(cust_phone);
                    // Drops the first character and puts the prefix in its place; for example
                    // 0712345678 becomes 712345678 and then 256712345678, twelve characters.
                    receiverBuilder.deleteCharAt(0);
                    cust_phone = a_code+receiverBuilder.toString();

                    StringBuilder senderBuilder = new StringBuilder(cust_msisdn);
                    senderBuilder.deleteCharAt(0);
                    cust_msisdn = a_code+senderBuilder.toString();
                    // The dialog is shown before the request is queued, and sendAirtime's
                    // callbacks dismiss or cancel it.
                    loading_ = ProgressDialog.show(secondActivity.this," ","Loading.... PLEASE WAIT...", true);
                    sendAirtime(action,cust_phone,cust_amount,cust_msisdn);


                }else{

                    // When either number is not ten characters long, nothing is sent and no dialog
                    // appears.
                    Toast.makeText(secondActivity.this,"please enter the correct numbers ",Toast.LENGTH_LONG).show();
                }

            }
        });



    }

    /**
     * Posts the same four fields as sendAirtime without setting a retry policy. A successful reply
     * is only stored in server_response, and on failure the progress dialog is cancelled and a
     * connection message shown.
     */
    private void send_airtime(String action, String cust_phone, String cust_amount, String cust_msisdn) {
        final Map<String, String> params = new HashMap<>();

            params.put("action",action);
            params.put("receiver_phone",cust_phone);
            params.put("amount",cust_amount);
            params.put("msisdn",cust_msisdn);

        // The map becomes the JSON body, so each value, the amount included, goes out as a JSON
        // string.
        JSONObject parameters = new JSONObject(params);
        jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                parameters,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Process the JSON

                        server_response = response;

                    }
                },


                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        if (loading_ != null) {

                            loading_.cancel();
                        }

                        Toast.makeText(secondActivity.this, " Please connect to the internet ", Toast.LENGTH_LONG).show();

                    }
                });

// Add the request to the RequestQueue.
        if (requestQueue == null) {
            // Built on first use, so whichever request runs first creates the queue and later ones
            // share it.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);

    }


    /**
     * Sends the first step. The reply must contain "status", "status_code" and "message", or a
     * JSONException is thrown, the progress dialog is cancelled and the busy message shown. The
     * confirmation dialog appears only when status is exactly "OK" and the code is above 200.
     */
    private void sendAirtime(String action, String phone, String amount, String msisdn) {
        // These keys must match what the server reads; this step names the other number
        // receiver_phone.
        final Map<String, String> params1 = new HashMap<>();
        params1.put("action",action);
        params1.put("receiver_phone",phone);
        params1.put("amount",amount);
        params1.put("msisdn",msisdn);
         JSONObject parameters = new JSONObject(params1);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                parameters,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Process the JSON
                        try
                        {

                            if(loading_ != null){

                                // dismiss() keeps the same dialog object, so the Submit button
                                // can show it again.
                                loading_.dismiss();
                            }
                            status =response.getString("status");
                            // status_code arrives as a string and is parsed here as a decimal int.
                            code =Integer.parseInt(response.getString("status_code"));
                            message = response.getString("message");

                            // The server's message is shown whatever the status, before the branch
                            // below decides what follows.
                            Toast.makeText(secondActivity.this, message,Toast.LENGTH_LONG).show();
                            // Example: status OK with code 201 opens the confirmation, while OK
                            // with code 200, or any other status, goes to the else branch.
                            if(status.equals("OK") && code >200){

                                // This object is read only on this path, and a missing object or
                                // field here also ends in the JSONException handler.
                                confirmation_message = response.getJSONObject("confirmation");

                                charge = confirmation_message.getString("charge");
                                total_mm = confirmation_message.getString("total_mm");
                                receiver = confirmation_message.getString("receiver");

                                alertDialog = new AlertDialog.Builder(secondActivity.this).create();

                                // Example: total_mm 10500 and charge 500 give 10000.0, which the
                                // default-locale number format prints as 10,000 in an English
                                // locale.
                                double sendAmount = Double.parseDouble(total_mm)-Double.parseDouble(charge);

                                NumberFormat myformat = NumberFormat.getNumberInstance();
                                String summary = "Amount: \t\t" + myformat.format(sendAmount);
                                summary += "\n\n";
                                // The total is shown as the raw string from the reply, not run
                                // through the number format.
                                summary += "Total: \t" + total_mm + "\n";

                                alertDialog.setTitle("Confirmation");
                                alertDialog.setMessage(summary);

                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // sendConfirmation only queues its request and returns, so
                                        // the progress dialog is shown and cancelled within this
                                        // one click, before any reply arrives.
                                        loading_.show();
                                        sendConfirmation(actionTwo, cust_msisdn);
                                        loading_.cancel();
                                        airtime_amount.setText("");
                                        airtime_receiver.setText("");
                                        airtime_sender.setText("");
                                        // dialDialog is assigned after sendConfirmation returns
                                        // but before its reply can be handled, because that reply
                                        // is delivered on the main thread once this handler has
                                        // finished.
                                        dialDialog  = new AlertDialog.Builder(secondActivity.this).create();
                                        dialDialog.setTitle("Confirmation");
                                        dialDialog.setMessage("Please approve transaction in your mobile money approval menu. Thank you ");
                                        dialDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // OK opens Main without finishing this activity.
                                                Intent i = new Intent(secondActivity.this,Main.class);
                                                startActivity(i);
                                            }
                                        });
                                        dialDialog.show();

                                    }
                                });

                                // Cancel sends nothing further and only clears the three inputs.
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        airtime_amount.setText("");
                                        airtime_receiver.setText("");
                                        airtime_sender.setText("");
                                    }
                                });

                                alertDialog.show();

                            }else{

                                // Any status other than OK, or a code of 200 or less, ends here
                                // with a short message after the server's own.
                                Toast.makeText(secondActivity.this,"something is wrong ",Toast.LENGTH_SHORT).show();
                                if(code >= 200){

                                    if(code > 201){

                                        //something is wrong
                                    }
                                }

                            }

                        }catch (JSONException j){

                            loading_.cancel(); // stop showing the progressbar
                            Toast.makeText(secondActivity.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();
                        }


                    }

                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP errors, including a timeout once the retry policy gives
                        // up, land here.
                        Toast.makeText(secondActivity.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        if(loading_ != null){

                            loading_.dismiss();
                        }

                    }
                });

        // Each attempt waits REQUEST_TIMEOUT_MS, with Volley's default retry count and backoff
        // multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Add the request to the RequestQueue.
        // The first call builds the screen's RequestQueue; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);


    }


    /**
     * Sends the second step. The reply is read from "mobile_money_transfer_confirmation_response";
     * one that is malformed or not "OK" takes back the request to approve and shows why.
     */
    public void sendConfirmation(String action,String cust_msisdn){


        // Only the action and the sender number are posted; the amount and receiver are not sent
        // again.
        final Map<String, String> paramsConfirm = new HashMap<>();
        paramsConfirm.put("action",action);
        paramsConfirm.put("msisdn",cust_msisdn);
        JSONObject parametersConfirm = new JSONObject(paramsConfirm);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                url,
                parametersConfirm,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject responseConfirm) {
                        // Process the JSON
                        try
                        {

                            // The result sits inside this nested object; a missing key or field
                            // throws and goes to the catch below.
                            JSONObject jsonObject = responseConfirm.getJSONObject("mobile_money_transfer_confirmation_response");
                            String status =jsonObject.getString("status");
                            String code =jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // On OK nothing happens here, so the approval dialog stays open for
                            // the user to close.
                            if (!status.equals("OK")) {
                                dialDialog.dismiss();
                                Toast.makeText(secondActivity.this, message, Toast.LENGTH_LONG).show();
                            }

                        }catch (Exception e){
                            // The catch takes any exception, so any failure while reading the
                            // reply dismisses the approval dialog and shows a generic message.
                            dialDialog.dismiss();
                            Toast.makeText(secondActivity.this, "System error with confirmation message", Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        // A network or HTTP failure, or a timeout once retries run out, takes away
                        // the approval prompt.
                        Toast.makeText(secondActivity.this,"System busy, please try again later",Toast.LENGTH_SHORT).show();

                        loading_.hide();
                        dialDialog.dismiss();

                    }
                });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Add the request to the RequestQueue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjReq);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting are not sent after
        // the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


}
