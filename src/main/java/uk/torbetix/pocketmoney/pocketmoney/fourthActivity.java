/*
 * Runs a receive-funds screen. It reads a receiver number and a secret code, shows a progress
 * dialog and posts a receive_funds request through a Volley queue. The reply's message is always
 * shown as a toast. An "OK" status with a code above 202 also opens a confirmation dialog whose OK
 * button clears the form and shows a "Transaction complete" snackbar. The progress dialog, the
 * parsed reply fields and the queue are activity fields shared by the click handler and the
 * callbacks, and onDestroy stops the queue.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class fourthActivity extends AppCompatActivity {

    String receiver;
    String status;
    String message;

    String total_mm;

    AlertDialog alertDialog;

    int code;
    JSONObject confirmation_message;
    ProgressDialog loading_;
    RequestQueue requestQueue;

    String url = "https://payments.example/Api";
    String action ="receive_funds";
    String actionTwo="airtime_transfer_confirmed";
    String cust_number, cust_code;
    String  charge;
  Button receiveButton;
     EditText receiveMoney_number;
    EditText receiveMoney_secretcode;

    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth);

        //implementation of the toolbar...
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        //getting the relevant components..
        receiveMoney_number = (EditText) findViewById(R.id.receive_money_receiver);
        receiveMoney_secretcode =(EditText) findViewById(R.id.recieve_money_secretcode);



        //get the button....
        receiveButton = (Button) findViewById(R.id.receive_button);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            // No length check or rewriting is applied here. Both values are sent exactly as typed,
            // including empty strings.
            cust_number = receiveMoney_number.getText().toString();
            cust_code = receiveMoney_secretcode.getText().toString();

            // Shown before the request. It is dismissed on a response and cancelled on error or
            // when OK is pressed.
            loading_ = ProgressDialog.show(fourthActivity.this, "", "Loading.... PLEASE WAIT.", true);

            receiveMoney(action, cust_number, cust_code);

            }
        });

    }

    /**
     * Posts action, receiver_phone and secret_code as a flat JSON object of strings. The listeners
     * below handle the reply on the main thread.
     */
    private void receiveMoney(String action, String number, String secretCode) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("receiver_phone", number);
        params.put("secret_code", secretCode);

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {
            @Override

            public void onResponse(JSONObject response) {
                try {
                    if (loading_ != null)
                    {
                        loading_.dismiss();
                    }
                    status = response.getString("status");
                    // A status_code that is not an integer throws NumberFormatException, which the
                    // JSONException handler below does not catch.
                    code =Integer.parseInt(response.getString("status_code"));
                    message= response.getString("message");
                    Toast.makeText(fourthActivity.this, message, Toast.LENGTH_LONG).show();

                    // Only status "OK" with a code above 202 reaches the dialog. For example, 203
                    // does, but 202 does not.
                    if (status.equals("OK") && code > 202 ) {

                        // charge, total_mm and receiver must be present, or getString throws into
                        // the catch below. The dialog itself shows only the top-level message.
                        confirmation_message = response.getJSONObject("confirmation");

                        charge = confirmation_message.getString("charge");
                        total_mm =confirmation_message.getString("total_mm");
                        receiver =confirmation_message.getString("receiver");

                      alertDialog = new AlertDialog.Builder(fourthActivity.this).create();

                        alertDialog.setTitle("Confirmation");
                        alertDialog.setMessage(message);


                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                       // OK cancels the progress dialog too.
                                       loading_.cancel();
                                        // Clears both inputs so the next receive starts empty.
                                        receiveMoney_number.setText("");
                                        receiveMoney_secretcode.setText("");

                                        // snackBar message for proper confirmation.
                                        snackbar = Snackbar
                                                .make(findViewById(R.id.myCoordinatorLayout), "Transaction complete", Snackbar.LENGTH_LONG);
                                        View snackBarView = snackbar.getView();
                                        snackBarView.setBackgroundColor(Color.parseColor("#26A69A"));
                                        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
                                        snackbar.show();



                                    }
                                });

                        alertDialog.show();
                    } else if (code < 200) {

                        // Reached for codes below 200, with any status. The toast shows the
                        // number, for example "error: 199".
                        Toast.makeText(fourthActivity.this, "error: " + code, Toast.LENGTH_LONG).show();


                    }  else if (code > 201) {
                        // Reached for codes above 201 that did not open the dialog: 202 with
                        // status "OK", or any code above 201 with another status. Codes 200 and
                        // 201 show only the message toast.
                        Toast.makeText(fourthActivity.this, "error: " + code, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    // A missing or mistyped field ends the flow with the progress dialog removed
                    // and the busy message.
                    loading_.cancel();
                    Toast.makeText(fourthActivity.this, "System is busy please try again later. Thank you ", Toast.LENGTH_LONG).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Shows the VolleyError's own message rather than a fixed text.
                Toast.makeText(fourthActivity.this,  error.getMessage(), Toast.LENGTH_LONG).show();
                if (loading_ != null)
                {
                    loading_.cancel();
                }

            }
        });



        // One queue serves the screen's requests; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);

    }

    /**
     * Stops the queue's dispatchers when the screen is destroyed. The null check covers a screen
     * where no request was ever sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


}
