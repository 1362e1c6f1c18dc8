/*
 * Runs a two-step withdrawal. The first POST sends the merchant code, phone, account, amount and
 * PIN, and the server's confirmation details are shown in a dialog. Choosing Submit there calls
 * sendConfirmation with the returned request id, clears most of the form and asks the user to
 * approve the transaction on their phone; the OK button of that prompt opens Main. Choosing Cancel
 * only clears the form. Both requests share one lazily created queue and the same progress dialog,
 * and the confirmation callbacks close dialDialog, which Submit creates before those callbacks can
 * run.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class nyadiedo_withdraw extends AppCompatActivity {
    /**
     * Per-attempt socket timeout in milliseconds, used for both POSTs.
     */
    public static final int REQUEST_TIMEOUT_MS = 10000;
    TextView client_mc,client_phone,client_account,client_amount,client_pin;
    Button sendButton;
    /**
     * Confirmation dialog, built afresh for each successful first response.
     */
    AlertDialog alertDialog;

    /**
     * These are filled from the confirmation object of the first response, and id is what Submit
     * sends back in the second request.
     */
    String amount,id,number;
    /**
     * Approval prompt built in the Submit handler; the failure paths of sendConfirmation close it.
     */
    AlertDialog dialDialog;

    String cust_amount,cust_deposit_mc,cust_pin,cust_msisdn,cust_account,cust_mc,message;
    String status;
    int status_code;
    ProgressDialog loading_;
    RequestQueue requestQueue;
    /**
     * The nested confirmation object of the last successful first response.
     */
    JSONObject confirmation_message;
    String url = "https://api.example/NyadiedoApi/";
    /**
     * Action for the first POST, which asks the server to prepare the withdrawal.
     */
    String action = "nyadiedo_withdraw";
    String actionTwo = "nyadiedo_withdraw_confirmed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyadiedo_withdraw);
        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blank spaces leave the toolbar with no visible title text.
        getSupportActionBar().setTitle("   ");
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the arrow's own pixels white.
        upArrow.setColorFilter(
                getResources().getColor(android.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        client_mc = (TextView) findViewById(R.id.nyadiedo_withdraw_mc);
        client_phone = (TextView) findViewById(R.id.nyadiedo_withdraw_phone);
        client_account = (TextView) findViewById(R.id.nyadiedo_withdraw_account);
        client_amount = (TextView) findViewById(R.id.nyadiedo_withdraw_amount);
        client_pin = (TextView) findViewById(R.id.nyadiedo_withdraw_pin);

        sendButton = (Button)findViewById(R.id.nyadiedo_send_withdraw);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cust_mc = client_mc.getText().toString();
                cust_msisdn = client_phone.getText().toString();
                cust_account = client_account.getText().toString();
                cust_amount = client_amount.getText().toString();
                cust_pin = client_pin.getText().toString();

                // Only a 10-character phone entry passes. Its first character is dropped and 256
                // is prefixed, so 0712345678 becomes 256712345678; any other length toasts and
                // sends nothing.
                if(cust_msisdn.length() == 10) {
                    StringBuilder msisdnBuilder = new StringBuilder(cust_msisdn);
                    msisdnBuilder.deleteCharAt(0);
                    cust_msisdn = "256"+msisdnBuilder.toString();
                    // The dialog is shown before queuing, and the first response closes it in each
                    // path.
                    loading_ = ProgressDialog.show(nyadiedo_withdraw.this, " ", "Loading.... PLEASE WAIT...", true);
                    // send first request
                    sendRequest(action,cust_account,cust_amount,cust_pin,cust_mc,cust_msisdn);
                }else{
                    Toast.makeText(nyadiedo_withdraw.this, "please enter the correct details ",Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * The arguments come in the order action, account, amount, PIN, merchant code, phone, which
     * matches the call in onClick; each becomes one string field of the body.
     */
    private void sendRequest(String action, String c_account, String c_amount, String c_pin, String c_mc, String c_phone) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);

        params.put("merchant_code", c_mc);
        params.put("phone", c_phone);
        params.put("account", c_account);
        params.put("amount", c_amount);
        params.put("pin",c_pin);

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (loading_ != null) {
                        // dismiss() keeps the dialog object, and the Submit handler later calls
                        // show() on this same instance.
                        loading_.dismiss();
                    }


                    status = response.getString("status");
                    status_code = Integer.parseInt(response.getString("status_code"));
                    message = response.getString("message");
                    // The server's message is shown for every parsed reply, before the branch.
                    Toast.makeText(nyadiedo_withdraw.this, message,Toast.LENGTH_LONG).show();

                    if(status.equals("OK") && status_code > 200){

                        // This object and its three keys are read only on this branch. If any is
                        // missing, JSONException skips the dialog and shows the busy message.
                        confirmation_message = response.getJSONObject("confirmation");

                        amount = confirmation_message.getString("amount");

                        number = confirmation_message.getString("phone");


                        id = confirmation_message.getString("request_id");

                        // Tapping either button also closes this dialog, as AlertDialog does for
                        // its buttons.
                        alertDialog = new AlertDialog.Builder(nyadiedo_withdraw.this).create();

                        // For example, amount 5000, phone 256712345678 and id A1 give "Amount:
                        // \t\t5000\n\n Number : \t\t256712345678\n\nId: \tA1\n".
                        String summary = "Amount: \t\t"+ amount +"\n\n";
                        summary += " Number : \t\t"+number+"\n\n";
                        summary+="Id: \t"+id+"\n";
                        alertDialog.setTitle("Confirmation");
                        alertDialog.setMessage(summary);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Submit",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // when user submits
                                        loading_.show();
                                        // This only queues the second POST and returns at once;
                                        // its outcome arrives later through the listeners in
                                        // sendConfirmation.
                                        sendConfirmation(actionTwo,id);
                                        loading_.cancel();

                                        // remove all the boxes
                                        client_account.setText("");
                                        client_amount.setText("");

                                        client_pin.setText("");
                                        client_mc.setText("");


                                        // send a dialog box infom user
                                        dialDialog = new AlertDialog.Builder(nyadiedo_withdraw.this).create();
                                        dialDialog.setTitle("Confirmation");
                                        dialDialog.setMessage("Please approve transaction in your mobile money approval menu. Thank you ");
                                        dialDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // Main is started on top of this activity, which is
                                                        // not finished.
                                                        Intent i = new Intent(nyadiedo_withdraw.this,Main.class);
                                                        startActivity(i);


                                                    }
                                                });
                                        dialDialog.show();



                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears the form without sending anything, so the
                                        // prepared request id is never confirmed.
                                        dialog.dismiss();

                                        // remove all the boxes
                                        client_account.setText("");
                                        client_amount.setText("");

                                        client_pin.setText("");
                                        client_mc.setText("");


                                    }
                                });
                        // The dialog stays up until the user picks a button.
                        alertDialog.show();


                    }else {
                        // A parsed reply that fails the check leaves the form filled in so it can
                        // be corrected.
                        Toast.makeText(nyadiedo_withdraw.this, "Please enter proper details to proceed", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {

                    // This also runs when the confirmation object or any of its three keys is
                    // missing.
                    loading_.cancel();
                    Toast.makeText(nyadiedo_withdraw.this, "System is busy please try again later. Thank you ",Toast.LENGTH_LONG).show();

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failure, on timeout after retries and on a non-2xx HTTP
                // reply.
                Toast.makeText(nyadiedo_withdraw.this, "System is busy please try again later. Thank you ",Toast.LENGTH_LONG).show();
                if(loading_ != null){
                    loading_.dismiss();
                }
            }
        });

        // A timed-out POST may be resent under this policy, so the server can receive the same
        // withdrawal request more than once.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(

                REQUEST_TIMEOUT_MS, // TIMEOUT
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // max number of retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The queue is created on first use and then shared with sendConfirmation.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);
    }

    /**
     * Posts only the action and the request id from the first response. The action field is
     * written as a literal with the same value as actionTwo.
     */
    public void sendConfirmation(String actionTwo,String req_id){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "nyadiedo_withdraw_confirmed");
        params.put("request_id",req_id);

        JSONObject parametersConfirm = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,url,parametersConfirm,new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject responseConfirm) {

                try {
                    // parse the json response
                    String c_status = responseConfirm.getString("status");
                    String c_code = responseConfirm.getString("status_code");
                    String c_message = responseConfirm.getString("message");

                    // Success here needs status OK and a status_code equal to the text 200. The
                    // comparison is on strings, so a value such as 201 goes to the else branch.
                    if(c_status.equals("OK") && c_code.equals("200")){
                        Toast.makeText(nyadiedo_withdraw.this, c_message,Toast.LENGTH_SHORT).show();
                    }else{
                        // The approval prompt is closed because the transaction it asks the user
                        // to approve was not confirmed.
                        dialDialog.dismiss();
                        Toast.makeText(nyadiedo_withdraw.this, "System error with confirmation message",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception err){
                    // a malformed confirmation response takes back the request to approve, too
                    dialDialog.dismiss();
                    Toast.makeText(nyadiedo_withdraw.this, "System error with confirmation message",Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts after retries and non-2xx replies land here, and the
                // approval prompt is closed as on the other failure paths.
                Toast.makeText(nyadiedo_withdraw.this, "System busy, please try again later",Toast.LENGTH_SHORT).show();
                loading_.hide();
                dialDialog.dismiss();
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Normally the queue already exists from the first request; this check covers a call made
        // before one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjReq);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Halts the queue's dispatchers, so neither step is processed after the activity is
            // destroyed.
            requestQueue.stop();
        }
    }
}
