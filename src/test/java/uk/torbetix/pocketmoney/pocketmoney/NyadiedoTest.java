/*
 * Runs the nyadiedo flows against a local PocketMoneyApi: subscription with a texted code, then
 * deposit, withdrawal, balance and mini statement on the account it opens. The server knows an
 * account by merchant code and account number, so every screen here types the same ACCOUNT and
 * MERCHANT, and withdrawals and enquiries also need PIN. subscribe has to run first in each test,
 * because deposits and withdrawals fail on an account that is not yet open.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.torbetix.pocketmoney.stubs.PocketMoneyApi;

@RunWith(RobolectricTestRunner.class)
public class NyadiedoTest {
    /**
     * Typed as a local number; the server files texts under 256772123456, which subscribe reads
     * back.
     */
    private static final String PHONE = "0772123456";
    private static final String ACCOUNT = "ACC-100";
    private static final String MERCHANT = "MC01";
    private static final String PIN = "2468";

    private PocketMoneyApi api;

    @Before
    public void startApi() throws Exception {
        api = new PocketMoneyApi();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Sending the first step texts a four-digit code and moves to nyadiedo_reg_two, whose fields
     * are filled but not sent, so each test can choose the code it enters.
     */
    private nyadiedo_reg_two startSubscription() {
        nyadiedo_reg reg = Screens.launch(nyadiedo_reg.class);
        reg.url = api.url();
        Screens.type(reg, R.id.nyadiedo_phone_number, PHONE);
        Screens.type(reg, R.id.nyadiedo_account_number, ACCOUNT);
        Screens.type(reg, R.id.nyadiedo_merchant_code, MERCHANT);
        reg.findViewById(R.id.nyadiedo_send_one).performClick();
        nyadiedo_reg_two complete = Screens.follow(reg, nyadiedo_reg_two.class);
        complete.url = api.url();
        Screens.type(complete, R.id.nyadiedo_com_phone_number, PHONE);
        Screens.type(complete, R.id.nyadiedo_com_account, ACCOUNT);
        Screens.type(complete, R.id.nyadiedo_com_pin, PIN);
        Screens.type(complete, R.id.nyadiedo_com_mc, MERCHANT);
        return complete;
    }

    /** Completes the subscription with the code texted to the phone. */
    private void subscribe() {
        nyadiedo_reg_two complete = startSubscription();
        List<String> texts = api.textsTo("256772123456");
        // Each startSubscription asks for a new code, which replaces the earlier one on the
        // server, so only the newest text's code, its last four characters, is accepted.
        String text = texts.get(texts.size() - 1);
        Screens.type(complete, R.id.nyadiedo_com_verification_code, text.substring(text.length() - 4));
        complete.findViewById(R.id.nyadiedo_send_two).performClick();
        Screens.follow(complete, nyadiedo_menu.class);
    }

    private void deposit(String amount) {
        nyadiedo_depost screen = Screens.launch(nyadiedo_depost.class);
        screen.url = api.url();
        Screens.type(screen, R.id.nyadiedo_deposit_phone, PHONE);
        Screens.type(screen, R.id.nyadiedo_deposit_account, ACCOUNT);
        Screens.type(screen, R.id.nyadiedo_deposit_amount, amount);
        Screens.type(screen, R.id.nyadiedo_deposit_item, "school fees");
        Screens.type(screen, R.id.nyadiedo_deposit_mc, MERCHANT);
        screen.findViewById(R.id.nyadiedo_send_deposit).performClick();
        // A successful deposit is expected to return to the menu.
        Screens.follow(screen, nyadiedo_menu.class);
    }

    /**
     * Returns without waiting, so the caller waits for either the confirm dialog or the refusal
     * toast.
     */
    private nyadiedo_withdraw withdraw(String amount, String pin) {
        nyadiedo_withdraw screen = Screens.launch(nyadiedo_withdraw.class);
        screen.url = api.url();
        Screens.type(screen, R.id.nyadiedo_withdraw_phone, PHONE);
        Screens.type(screen, R.id.nyadiedo_withdraw_account, ACCOUNT);
        Screens.type(screen, R.id.nyadiedo_withdraw_amount, amount);
        Screens.type(screen, R.id.nyadiedo_withdraw_pin, pin);
        Screens.type(screen, R.id.nyadiedo_withdraw_mc, MERCHANT);
        screen.findViewById(R.id.nyadiedo_send_withdraw).performClick();
        return screen;
    }

    /** Sends the account, PIN and merchant code from the balance or the statement screen. */
    private static void enquire(Activity screen) {
        // The balance and statement screens reuse the withdraw field ids, and the PIN goes into
        // the field named nyadiedo_withdraw_amount.
        Screens.type(screen, R.id.nyadiedo_withdraw_account, ACCOUNT);
        Screens.type(screen, R.id.nyadiedo_withdraw_amount, PIN);
        Screens.type(screen, R.id.nyadiedo_withdraw_mc, MERCHANT);
        screen.findViewById(R.id.nyadiedo_send_bal).performClick();
    }

    @Test
    public void subscriptionNeedsTheTextedCode() {
        nyadiedo_reg_two complete = startSubscription();
        Screens.type(complete, R.id.nyadiedo_com_verification_code, "wrong");
        complete.findViewById(R.id.nyadiedo_send_two).performClick();
        Screens.await(() -> ShadowToast.showedToast("Please enter proper details to proceed"));
        assertNull(shadowOf(complete).getNextStartedActivity());

        subscribe();
    }

    @Test
    public void depositRaisesTheBalance() {
        subscribe();
        deposit("5000");
        // The server answers with the new balance, 0 + 5000 = 5000.
        assertTrue(ShadowToast.showedToast("Deposited 5000. Balance: 5000"));

        final nyadiedo_balance balance = Screens.launch(nyadiedo_balance.class);
        balance.url = api.url();
        enquire(balance);
        Screens.follow(balance, nyadiedo_menu.class);
        assertTrue(ShadowToast.showedToast("Balance: 5000"));
    }

    @Test
    public void withdrawalIsConfirmedByItsRequestId() throws Exception {
        subscribe();
        deposit("5000");

        // A wrong PIN is refused on the first post, so no confirm dialog is made.
        final nyadiedo_withdraw refused = withdraw("2000", "1111");
        Screens.await(() -> ShadowToast.showedToast("Wrong account or PIN"));
        assertNull(refused.alertDialog);

        final nyadiedo_withdraw screen = withdraw("2000", PIN);
        Screens.await(() -> screen.alertDialog != null);
        // The dialog shows the amount, the phone as 256 plus nine digits and the request id that
        // the screen kept from the server's answer.
        assertEquals("Amount: \t\t2000\n\n Number : \t\t256772123456\n\nId: \t" + screen.id + "\n",
                Screens.message(screen.alertDialog));
        Screens.press(screen.alertDialog, AlertDialog.BUTTON_POSITIVE);
        // Only the confirmation moves money: 5000 - 2000 leaves 3000.
        Screens.await(() -> ShadowToast.showedToast("Withdrew 2000. Balance: 3000"));
        List<JSONObject> requests = api.requests();
        JSONObject confirmed = requests.get(requests.size() - 1);
        assertEquals("nyadiedo_withdraw_confirmed", confirmed.getString("action"));
        // The confirmation must carry back the request id, because the server uses it to find the
        // pending withdrawal.
        assertEquals(screen.id, confirmed.getString("request_id"));
        Screens.press(screen.dialDialog, AlertDialog.BUTTON_NEUTRAL);
        Screens.follow(screen, Main.class);
    }

    @Test
    public void miniStatementShowsDepositAndWithdrawal() {
        subscribe();
        deposit("5000");
        final nyadiedo_withdraw withdrawal = withdraw("2000", PIN);
        Screens.await(() -> withdrawal.alertDialog != null);
        Screens.press(withdrawal.alertDialog, AlertDialog.BUTTON_POSITIVE);
        Screens.await(() -> ShadowToast.showedToast("Withdrew 2000. Balance: 3000"));

        nyadiedo_statement statement = Screens.launch(nyadiedo_statement.class);
        statement.url = api.url();
        enquire(statement);
        // Entries come oldest first, joined by newlines, and the server sends at most the last
        // five.
        Screens.await(() -> ShadowToast.showedToast("Deposit 5000 school fees\nWithdraw 2000 to 256772123456"));
    }
}
