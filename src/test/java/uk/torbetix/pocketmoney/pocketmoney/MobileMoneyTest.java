/*
 * Drives the airtime, withdraw, send and receive screens against a local PocketMoneyApi server,
 * checking the JSON they post, the dialogs and toasts they show and where they navigate. Each test
 * gets a fresh server through startApi and stopApi, and points a screen at it by setting its url
 * before pressing any button. Replies are handled only when the main looper runs, so every wait
 * goes through Screens.await, which keeps running the looper until its condition holds, for up to
 * ten seconds.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.text.NumberFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.torbetix.pocketmoney.stubs.PocketMoneyApi;

@RunWith(RobolectricTestRunner.class)
public class MobileMoneyTest {
    private PocketMoneyApi api;

    @Before
    public void startApi() throws Exception {
        api = new PocketMoneyApi();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Types the sender, the receiver and the amount into a transfer screen and presses its button. */
    private static void send(Activity screen, int sender, int receiver, int amountField, int button, String amount) {
        // Local ten-digit numbers; the assertions below expect the screens to send them as 256
        // plus the last nine digits, e.g. 0772123456 -> 256772123456.
        Screens.type(screen, sender, "0772123456");
        Screens.type(screen, receiver, "0701123456");
        Screens.type(screen, amountField, amount);
        screen.findViewById(button).performClick();
    }

    @Test
    public void airtimeIsConfirmedAndSubmitted() throws Exception {
        final secondActivity screen = Screens.launch(secondActivity.class);
        screen.url = api.url();
        send(screen, R.id.airtime_sender, R.id.airtime_receiver, R.id.airtime_amount, R.id.airtime, "10000");
        Screens.await(() -> screen.alertDialog != null);

        JSONObject sent = api.requests().get(0);
        assertEquals("256701123456", sent.getString("receiver_phone"));
        assertEquals("256772123456", sent.getString("msisdn"));
        // The expected total is the amount plus the server's charge, Math.round(10000 / 100.0) =
        // 100, giving 10100; the amount itself is formatted with the default locale, so the
        // expected text matches however that locale groups digits.
        assertEquals("Amount: \t\t" + NumberFormat.getNumberInstance().format(10000) + "\n\nTotal: \t10100\n",
                Screens.message(screen.alertDialog));

        Screens.press(screen.alertDialog, AlertDialog.BUTTON_POSITIVE);
        // Pressing confirm posts a second request, and waiting for the count to reach 2 ensures it
        // has arrived before it is read.
        Screens.await(() -> api.requests().size() == 2);
        JSONObject confirmed = api.requests().get(1);
        assertEquals("airtime_transfer_confirmed", confirmed.getString("action"));
        assertEquals("256772123456", confirmed.getString("msisdn"));
        // Closing the dial dialog with its neutral button is expected to send the screen back to
        // Main.
        Screens.press(screen.dialDialog, AlertDialog.BUTTON_NEUTRAL);
        Screens.follow(screen, Main.class);
    }

    @Test
    public void withdrawCancelClearsAndGoesHome() {
        final thirdActivity screen = Screens.launch(thirdActivity.class);
        screen.url = api.url();
        send(screen, R.id.withdraw_sender, R.id.withdraw_reciever, R.id.withdraw_amount, R.id.airtime, "20000");
        Screens.await(() -> screen.alertDialog != null);

        // Cancelling must clear the fields and go home without posting again, so only the first
        // request is recorded.
        Screens.press(screen.alertDialog, AlertDialog.BUTTON_NEGATIVE);
        Screens.follow(screen, Main.class);
        assertEquals("", screen.withdraw_amount.getText().toString());
        assertEquals("", screen.withdraw_sender.getText().toString());
        assertEquals(1, api.requests().size());
    }

    @Test
    public void sentMoneyIsReceivedOnceWithTheTextedCode() {
        final fifthActivity send = Screens.launch(fifthActivity.class);
        send.url = api.url();
        send(send, R.id.mobile_transfer_mm_pin, R.id.mobile_transfer_receiver, R.id.mobile_transfer_amount, R.id.moneytransfer, "50000");
        Screens.await(() -> send.alertDialog != null);
        Screens.press(send.alertDialog, AlertDialog.BUTTON_POSITIVE);
        // Confirming a money transfer makes the server text the receiver a message ending in a
        // six-digit secret code, cut here from the last six characters.
        Screens.await(() -> !api.textsTo("256701123456").isEmpty());
        String text = api.textsTo("256701123456").get(0);
        String code = text.substring(text.length() - 6);

        final fourthActivity receive = Screens.launch(fourthActivity.class);
        receive.url = api.url();
        Screens.type(receive, R.id.receive_money_receiver, "0701123456");
        Screens.type(receive, R.id.recieve_money_secretcode, code);
        receive.findViewById(R.id.receive_button).performClick();
        Screens.await(() -> receive.alertDialog != null);
        Screens.press(receive.alertDialog, AlertDialog.BUTTON_POSITIVE);
        TextView snackbar = (TextView) receive.snackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals("Transaction complete", snackbar.getText().toString());

        // Sending the same number and code again must fail, because the server marks the transfer
        // as paid out; the screen is expected to toast its status code as error: 404.
        Screens.type(receive, R.id.receive_money_receiver, "0701123456");
        Screens.type(receive, R.id.recieve_money_secretcode, code);
        receive.findViewById(R.id.receive_button).performClick();
        Screens.await(() -> "error: 404".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedConfirmationTakesBackTheRequestToApprove() {
        final fifthActivity first = Screens.launch(fifthActivity.class);
        final fifthActivity second = Screens.launch(fifthActivity.class);
        for (fifthActivity screen : new fifthActivity[] {first, second}) {
            screen.url = api.url();
            send(screen, R.id.mobile_transfer_mm_pin, R.id.mobile_transfer_receiver, R.id.mobile_transfer_amount, R.id.moneytransfer, "50000");
            Screens.await(() -> screen.alertDialog != null);
        }
        // Both screens post from the same sender, and the server keeps one pending transfer per
        // action and sender, so the second post replaced the first. Confirming the second uses
        // that entry, leaving none for the first, which is expected to get the No pending toast
        // and no dial dialog.
        Screens.press(second.alertDialog, AlertDialog.BUTTON_POSITIVE);
        Screens.await(() -> !api.textsTo("256701123456").isEmpty());

        Screens.press(first.alertDialog, AlertDialog.BUTTON_POSITIVE);
        Screens.await(() -> ShadowToast.showedToast("No pending money transfer for this number"));
        assertFalse(first.dialDialog.isShowing());
        assertTrue(second.dialDialog.isShowing());
    }

    @Test
    public void refusedAmountAndStoppedServerShowTheirMessages() {
        final secondActivity screen = Screens.launch(secondActivity.class);
        screen.url = api.url();
        // An amount of 0 fails the server's amount check, so only a toast is expected and no
        // confirm dialog.
        send(screen, R.id.airtime_sender, R.id.airtime_receiver, R.id.airtime_amount, R.id.airtime, "0");
        Screens.await(() -> ShadowToast.showedToast("Amount 0 must be a positive whole number"));
        assertNull(screen.alertDialog);

        // With the server stopped, the same button is expected to give the busy toast, again
        // without a dialog.
        api.stop();
        screen.findViewById(R.id.airtime).performClick();
        Screens.await(() -> ShadowToast.showedToast("System is busy please try again later. Thank you "));
        assertNull(screen.alertDialog);
    }
}
