/*
 * Runs a two-step money transfer screen. It reads an amount, a receiver number and a sender
 * number, rewrites both numbers into the 256 form, and posts a money_transfer request through a
 * Volley queue. A successful reply fills a confirmation dialog with the amount and the total.
 * Pressing Submit posts money_transfer_confirmed with the sender number, clears the form and shows
 * an approval dialog whose OK button opens Main. The progress dialog, both alert dialogs and the
 * parsed reply fields are activity fields shared by the click handlers and the request callbacks,
 * all of which run on the main thread.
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

public class fifthActivity extends AppCompatActivity {
    Button buttonTransfer;
    TextView transfer_amount,transfer_receiver ,transfer_sender;
    String cust_amount ,cust_msisdn , cust_phone;
    AlertDialog alertDialog, dialDialog;
    /**
     * Initial timeout in milliseconds for both requests. It is passed to DefaultRetryPolicy
     * together with Volley's default retry count and backoff multiplier.
     */
    public static final int REQUEST_TIMEOUT_MS = 10000;
    ProgressDialog loading_;
    Snackbar snackbar;
    JSONObject confirmation_message ;
    String total_mm,receiver,charge;
    int code ;
    String status , message;
    String url="https://payments.example/Api";
    /**
     * Action names sent in the request body: the first starts the transfer and the second confirms
     * it.
     */
    String action="money_transfer";
    String actionTwo="money_transfer_confirmed";
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fifth);
        //implementation of the toolbar...
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);
        // back button navigation.
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        ab.setTitle("   ");
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the back arrow white with SRC_ATOP before installing it as the Up indicator.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);



        //getting the relevant components..
        transfer_amount = (TextView) findViewById(R.id.mobile_transfer_amount);
        transfer_receiver = (TextView) findViewById(R.id.mobile_transfer_receiver);
        transfer_sender =(TextView) findViewById(R.id.mobile_transfer_mm_pin);


        // for the buttonTransfer.
        buttonTransfer =(Button) findViewById(R.id.moneytransfer);
        buttonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are read as typed at the moment of the click.
                cust_amount = transfer_amount.getText().toString();
                cust_phone = transfer_receiver.getText().toString();
                cust_msisdn = transfer_sender.getText().toString();


                //checking mobile number validity...
                if (cust_phone.length() == 10 && cust_msisdn.length() == 10){

                    // Drops the first character and prepends 256. For example, "0123456789"
                    // becomes "123456789" and then "256123456789". The sender number goes through
                    // the same steps below.
                    StringBuilder receiverBuilder = new StringBuilder(cust_phone);
                    receiverBuilder.deleteCharAt(0);
                    cust_phone = "256" + receiverBuilder.toString();

                    StringBuilder senderBuilder = new StringBuilder(cust_msisdn);
                    senderBuilder.deleteCharAt(0);
                    cust_msisdn = "256" + senderBuilder.toString();
                        }
                else {
                    // Invalid input returns before the progress dialog is created, so there is
                    // nothing to dismiss.
                    Toast.makeText(fifthActivity.this,"please enter the correct numbers ",Toast.LENGTH_LONG).show();
                    return;
                }
                // Shown before the request. The response dismisses it and an error cancels it.
                loading_ = ProgressDialog.show(fifthActivity.this, "", "Loading.... PLEASE WAIT.", true);

                // cust_msisdn keeps its rewritten form in the field, and the Submit handler later
                // sends that value with actionTwo.
                sendMobileMoney(action, cust_phone, cust_amount,cust_msisdn);
            }

        });
    }

    /**
     * Sends the four values as a flat JSON object of strings in the POST body. The action
     * parameter hides the field of the same name, so the caller chooses the action. The reply or
     * the error comes back on the main thread through the listeners below.
     */
    private void sendMobileMoney(String action, String mm_number, String mm_amount,String msisdn) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("receiver_phone", mm_number);
        params.put("amount", mm_amount);
        params.put("msisdn",msisdn);

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {
            @Override

            public void onResponse(JSONObject response) {
                try {
                    if (loading_ != null)
                    {
                        // dismiss() keeps the dialog object so Submit can show it again.
                        loading_.dismiss();
                    }
                    status = response.getString("status");
                    // status_code arrives as a string. A value that is not an integer throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    code =Integer.parseInt(response.getString("status_code"));
                    message= response.getString("message");
                    // The server's message is shown whatever the status turns out to be.
                    Toast.makeText(fifthActivity.this, message, Toast.LENGTH_LONG).show();

                    // Only status "OK" with a code above 200 opens the confirmation. For example,
                    // 201 opens it, while 200, or any code with a status other than "OK", shows
                    // only the toast.
                    if (status.equals("OK") && code > 200) {

                        // charge, total_mm and receiver must all be present, or getString throws
                        // into the catch below. receiver is stored but does not appear in the
                        // summary.
                        confirmation_message = response.getJSONObject("confirmation");

                        charge = confirmation_message.getString("charge");
                        total_mm =confirmation_message.getString("total_mm");
                        receiver =confirmation_message.getString("receiver");

                        alertDialog = new AlertDialog.Builder(fifthActivity.this).create();


                        double total,  chargeFee,sendAmount;
                         total= Double.parseDouble(total_mm);
                         chargeFee =Double.parseDouble(charge);

                         // The amount shown is the total minus the charge. For example, total_mm
                         // "10500" and charge "500" give 10000.0, which NumberFormat renders for
                         // the default locale, such as "10,000" in English.
                         sendAmount = total -chargeFee;

                        // The Total line repeats total_mm exactly as received, while the Amount
                        // line uses the locale-formatted difference.
                        final String summary =  "Amount: "+ "\t\t" +NumberFormat.getNumberInstance().format(sendAmount)+"\n"+ "\n"+"Total: "+"\t"+total_mm+"\n";




                        alertDialog.setTitle("Confirmation");
                        alertDialog.setMessage(summary);


                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // sendConfirmation only queues its request, so the
                                        // progress dialog is shown and then cancelled within this
                                        // handler, before any reply arrives.
                                        loading_.show();
                                        sendConfirmation(actionTwo,cust_msisdn);

                                        loading_.cancel();

                                        transfer_amount.setText("");
                                        transfer_receiver.setText("");
                                        transfer_sender.setText("");



                                        // dialDialog is assigned after the confirmation request is
                                        // queued. Its callbacks that dismiss dialDialog run later
                                        // on the main thread, after this handler returns, so by
                                        // then the field is set.
                                        dialDialog = new AlertDialog.Builder(fifthActivity.this).create();

                                        dialDialog.setTitle("Confirmation");
                                        dialDialog.setMessage("Please approve transaction in your mobile money approval menu. Thank you ");

                                        dialDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Opens Main without finishing this activity.
                                                        Intent intent = new Intent(fifthActivity.this, Main.class);
                                                        startActivity(intent);
                                                    }
                                                });




                                        dialDialog.show();

                                    }
                                });
                        // Cancel clears the form without sending the confirmation request.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        transfer_amount.setText("");
                                        transfer_receiver.setText("");
                                        transfer_sender.setText("");

                                    }
                                });
                        alertDialog.show();
                    } else if (code >= 200 && code > 201) {
                    }


                } catch (JSONException e) {
                   // A missing or mistyped JSON field ends the flow with the progress dialog
                   // removed and the busy message.
                   loading_.cancel();
                   Toast.makeText(fifthActivity.this, "System is busy please try again later. Thank you", Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(fifthActivity.this, "System is busy please try again later. Thank you", Toast.LENGTH_LONG).show();
                if (loading_ != null)
                {
                    loading_.cancel();
                }
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One queue serves the screen's requests; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);

    }


    /**
     * Posts the confirmation step. A reply that is malformed or not "OK" takes back the request
     * to approve and shows why.
     */
    public void sendConfirmation(String actionTwo,String  msisdn) {
        Map<String, String> params = new HashMap<>();
        params.put("action", actionTwo);
        params.put("msisdn",msisdn);

        JSONObject parametersConfirm= new JSONObject(params);
        // Posts only the action and the sender number. The server is expected to link this request
        // to the earlier transfer request.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,parametersConfirm,new  Response.Listener<JSONObject>() {

            @Override

            public void onResponse(JSONObject responseConfirm) {

                try{

                    // The reply nests status, code and message under
                    // mobile_money_transfer_confirmation_response. All three must exist, since
                    // getString throws otherwise. A status other than "OK" withdraws the approval
                    // dialog and shows the server's message.
                    JSONObject confirmation = responseConfirm.getJSONObject("mobile_money_transfer_confirmation_response");
                    String confirmStatus = confirmation.getString("status");

                    String confirmCode= confirmation.getString("code");

                    String confirmMessage = confirmation.getString("message");
                    if (!confirmStatus.equals("OK")) {
                        dialDialog.dismiss();
                        Toast.makeText(fifthActivity.this, confirmMessage, Toast.LENGTH_LONG).show();
                    }

                }catch(Exception e){
                    // Catches every exception type, so any missing or mistyped field also
                    // dismisses the approval dialog.
                    dialDialog.dismiss();
                    Toast.makeText(fifthActivity.this, "System error with confirmation message", Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {
                Toast.makeText(fifthActivity.this, "System busy, please try again later", Toast.LENGTH_SHORT).show();
                // The error path cancels the progress dialog and the request to approve.
                loading_.cancel();
                dialDialog.dismiss();


            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is created by whichever request runs first, and both requests share it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjReq);
    }

    /**
     * Stops the shared queue's dispatchers once the screen is destroyed. A queue is only stopped
     * here if a request has been sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

}
