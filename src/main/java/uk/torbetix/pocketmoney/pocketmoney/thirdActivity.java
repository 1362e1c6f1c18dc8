/*
 * Collects an amount and two ten-digit phone numbers, rewrites both into a prefixed form, and runs
 * a two-step mobile money withdrawal against one JSON endpoint. The button's click handler builds
 * loading_ and calls sendMobileMoney. That reply opens a confirmation dialog with the amount and
 * total. Submit there calls sendConfirmation with the stored sender number and shows dialDialog,
 * which a failed confirmation reply dismisses. All requests share one Volley queue that is built
 * on first use and stopped by onDestroy, and replies arrive on the main thread, so the callbacks
 * update views and fields directly.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

public class thirdActivity extends AppCompatActivity  {

    /**
     * Timeout for each attempt, in milliseconds, used by both request methods; 10000 is ten
     * seconds.
     */
    public  static final  int REQUEST_TIMEOUT_MS =10000;

    Button withdrawButton;

    TextView withdraw_amount;
    TextView withdraw_sender;
    TextView withdraw_receiver;

    String cust_amount;
    /**
     * Holds the prefixed sender number after a valid click; the Submit button of the confirmation
     * dialog reads it from here.
     */
    String cust_msisdn;
    String cust_phone;
    /**
     * Set to money_withdraw on each click and sent as the action of the first step.
     */
    String cust_action;

    String url = "https://service.example/Api";
    /**
     * Action for the second step, posted by sendConfirmation after the user presses Submit.
     */
    String actionTwo = "money_withdraw_confirmed";

    /**
     * Created on each valid click and null before the first one, which is why the first step's
     * callbacks check it.
     */
    ProgressDialog loading_;
    RequestQueue requestQueue;
    /**
     * Approval prompt built in the Submit handler and dismissed by sendConfirmation's callbacks on
     * failure.
     */
    AlertDialog dialDialog;
    String message;
    String status;
    int code;
    AlertDialog alertDialog;
    Snackbar snackbar ;
    JSONObject confirmation_message;

    String total_mm;
    String charge;
    String receiver;

    long startTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);

        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // A title of three spaces keeps the toolbar text blank.
        getSupportActionBar().setTitle("   ");
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        withdraw_amount = (TextView)findViewById(R.id.withdraw_amount);
        withdraw_receiver = (TextView)findViewById(R.id.withdraw_reciever);
        withdraw_sender = (TextView)findViewById(R.id.withdraw_sender);
        // The button is found by the id airtime in this layout.
        withdrawButton = (Button)findViewById(R.id.airtime);

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes ten log lines tagged counter, with values 0 to 9, before the inputs are
                // read.
                for (int i = 0; i < 10; i++)
                {
                    Log.i("counter",String.valueOf(i));
                }

                cust_action = "money_withdraw";
                cust_amount = withdraw_amount.getText().toString();
                cust_msisdn = withdraw_sender.getText().toString();
                cust_phone = withdraw_receiver.getText().toString();

                //call the method


                if(cust_phone.length() == 10 && cust_msisdn.length() == 10){

                    String a_code = "256";

                    /// concactinate the country

                    StringBuilder receiverBuilder = new StringBuilder(cust_phone);
                    // Example: 0772000000 loses its first character to become 772000000, and the
                    // prefix then gives 256772000000.
                    receiverBuilder.deleteCharAt(0);
                    cust_phone = a_code+receiverBuilder.toString();

                    StringBuilder senderBuilder = new StringBuilder(cust_msisdn);
                    senderBuilder.deleteCharAt(0);
                    cust_msisdn = a_code+senderBuilder.toString();

                    // Shown before the request is queued and closed by the first step's callbacks.
                    loading_ = ProgressDialog.show(thirdActivity.this,"","Loading.... PLEASE WAIT.", true);
                    sendMobileMoney(cust_action,cust_phone,cust_amount,cust_msisdn);


                }else{

                    // When either number is not ten characters long, nothing is sent.
                    Toast.makeText(thirdActivity.this,"please enter the correct numbers ",Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    /**
     * Sends the first step. The reply must carry status, status_code and message, and a missing
     * one raises JSONException, which cancels the progress dialog and shows the busy message.
     */
    private void sendMobileMoney(String action, String phone, String amount, String msisdn) {
        final Map<String, String> params = new HashMap<>();

        params.put("action",action);
        // This screen sends the other number under customer_phone.
        params.put("customer_phone",phone);
        params.put("amount",amount);
        params.put("msisdn",msisdn);

        JSONObject parameters = new JSONObject(params);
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

                                // dismiss() keeps the dialog object so Submit can show it again.
                                loading_.dismiss();
                            }
                            status =response.getString("status");
                            code =Integer.parseInt(response.getString("status_code"));
                            message = response.getString("message");

                            // The server's message is shown before the status is checked, so it
                            // appears on success and failure alike.
                            Toast.makeText(thirdActivity.this,message,Toast.LENGTH_LONG).show();

                            // Example: OK with code 201 opens the confirmation, while OK with 200,
                            // or any other status, takes the else branch, which shows nothing
                            // more.
                            if(status.equals("OK") && code >200){

                                confirmation_message = response.getJSONObject("confirmation");

                                charge = confirmation_message.getString("charge");
                                total_mm = confirmation_message.getString("total_mm");
                                receiver = confirmation_message.getString("receiver");

                                alertDialog = new AlertDialog.Builder(thirdActivity.this).create();

                                // Example: total_mm 5200 and charge 200 give 5000.0, shown as
                                // 5,000 in an English locale.
                                double sendAmount = Double.parseDouble(total_mm)-Double.parseDouble(charge);

                                NumberFormat myformat = NumberFormat.getNumberInstance();
                                String summary = "Amount: \t\t" + myformat.format(sendAmount);
                                summary += "\n\n";
                                summary += "Total: \t" + total_mm + "\n";

                                alertDialog.setTitle("Confirmation");
                                alertDialog.setMessage(summary);

                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // sendConfirmation only queues its request and returns, so
                                        // the progress dialog is shown and cancelled within this
                                        // one click.
                                        loading_.show();
                                        sendConfirmation(actionTwo, cust_msisdn);
                                        loading_.cancel();
                                        withdraw_amount.setText("");
                                        withdraw_receiver.setText("");
                                        withdraw_sender.setText("");
                                        // Assigned before any confirmation reply can be handled,
                                        // because Volley delivers that reply on the main thread
                                        // after this handler returns.
                                        dialDialog  = new AlertDialog.Builder(thirdActivity.this).create();
                                        dialDialog.setTitle("Confirmation");
                                        dialDialog.setMessage("Please approve transaction in your mobile money approval menu. Thank you ");
                                        dialDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent i = new Intent(thirdActivity.this,Main.class);
                                                startActivity(i);
                                            }
                                        });
                                        dialDialog.show();
                                    }
                                });

                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        withdraw_amount.setText("");
                                        withdraw_receiver.setText("");
                                        withdraw_sender.setText("");
                                        // Here Cancel also opens Main after clearing the inputs.
                                        Intent home = new Intent(thirdActivity.this,Main.class);
                                        startActivity(home);
                                    }
                                });

                                alertDialog.show();

                            }else{
                                if(code >= 200){
                                    if(code > 201){

                                        //something is wrong
                                    }
                                }
                            }

                        }catch (JSONException j){

                            loading_.cancel(); // stop showing the progressbar
                            Toast.makeText(thirdActivity.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();
                        }


                    }

                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP errors, including a timeout once retries are used up,
                        // land here.
                        Toast.makeText(thirdActivity.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();

                        if(loading_ != null){

                            loading_.cancel();
                        }

                    }
                });

        // REQUEST_TIMEOUT_MS for each attempt, with Volley's default retry count and backoff
        // multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Add the request to the RequestQueue.
        if (requestQueue == null) {
            // Whichever step runs first builds the queue, and later requests reuse it until
            // onDestroy stops it.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);


    }

    /**
     * Posts only the action and the sender number. A reply that is malformed or not "OK" takes
     * back the request to approve and shows why.
     */
    public void sendConfirmation(String action,String cust_msisdn){


        final Map<String, String> paramsConfirm = new HashMap<>();
        paramsConfirm.put("action",action);
        // The amount and phone numbers are not sent again.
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

                            // The result is read from this nested object, and a missing key or
                            // field throws into the catch below.
                            JSONObject jsonObject = responseConfirm.getJSONObject("mobile_money_transfer_confirmation_response");
                            String status =jsonObject.getString("status");
                            String code =jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // On OK nothing happens, so the approval dialog stays up for the user
                            // to close.
                            if (!status.equals("OK")) {
                                dialDialog.dismiss();
                                Toast.makeText(thirdActivity.this, message, Toast.LENGTH_LONG).show();
                            }

                        }catch (Exception e){
                            // Any exception, not only JSONException, lands here and takes away the
                            // approval prompt.
                            dialDialog.dismiss();
                            Toast.makeText(thirdActivity.this, "System error with confirmation message", Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(thirdActivity.this,"System busy, please try again later",Toast.LENGTH_SHORT).show();

                        // cancel() closes the progress dialog, and dismissing dialDialog takes
                        // away the prompt to approve.
                        loading_.cancel();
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
        // Stopping the queue halts its dispatchers, so waiting requests are not sent after the
        // screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
