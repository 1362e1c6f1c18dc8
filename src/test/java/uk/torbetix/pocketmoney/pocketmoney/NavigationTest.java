/*
 * Checks navigation that needs no server: the rows of the nyadiedo menu and of settings, the
 * toolbar's Up arrow, and the phone-length check that each form runs before any request or dialog.
 * Results are read from the intents each screen starts rather than from screens on display.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Builds the row view from the adapter instead of the screen, so a click works even if the
     * list has not laid out its rows; performItemClick gets the position as both position and id.
     */
    private static void clickRow(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void nyadiedoMenuRowsOpenTheirScreens() {
        nyadiedo_menu menu = Screens.launch(nyadiedo_menu.class);
        Class<?>[] screens = {nyadiedo_depost.class, nyadiedo_withdraw.class, nyadiedo_balance.class,
                nyadiedo_statement.class};
        String[] labels = {"Deposits", "Withdraw", "Balance Check", "Statement Request"};
        for (int i = 0; i < screens.length; i++) {
            clickRow(menu, R.id.nyadiedo_main_menu, i);
            // Each row must start its screen with the row's label as the selected-item extra.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(labels[i], started.getStringExtra("selected-item"));
        }
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        settings screen = Screens.launch(settings.class);
        // The first two rows are page titles turned into asset paths, FAQs -> faqs.html; the third
        // is a network URL, which WebViewActivity loads as it is because URLUtil.isNetworkUrl
        // accepts it.
        String[] pages = {"file:///android_asset/faqs.html",
                "file:///android_asset/terms_and_conditions.html", "http://support.example/contact-us"};
        for (int i = 0; i < pages.length; i++) {
            clickRow(screen, R.id.listActivity, i);
            WebViewActivity page = Screens.follow(screen, WebViewActivity.class);
            WebView web = (WebView) page.findViewById(R.id.web_view);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    /**
     * Clicks each ImageButton in the toolbar, where the Up arrow is drawn, then expects the parent
     * to be the next screen started.
     */
    private static void up(Activity screen, Class<?> parent) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.my_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(parent.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upArrowReturnsToParent() {
        up(Screens.launch(secondActivity.class), Main.class);
        up(Screens.launch(nyadiedo_reg_two.class), nyadiedo_reg.class);
        up(Screens.launch(nyadiedo_balance.class), nyadiedo_menu.class);
        // WebViewActivity builds the page it loads from the selected-item extra, so it is launched
        // with one.
        up(Screens.launch(WebViewActivity.class,
                new Intent().putExtra("selected-item", "FAQs")), settings.class);
    }

    @Test
    public void shortPhoneNumberIsRefusedBeforeAnyRequest() {
        // Each row gives the screen class, the two phone fields to fill and the button to press;
        // screens with a single phone field name it twice.
        Object[][] screens = {
                {secondActivity.class, R.id.airtime_sender, R.id.airtime_receiver, R.id.airtime},
                {thirdActivity.class, R.id.withdraw_sender, R.id.withdraw_reciever, R.id.airtime},
                {fifthActivity.class, R.id.mobile_transfer_mm_pin, R.id.mobile_transfer_receiver, R.id.moneytransfer},
                {nyadiedo_reg.class, R.id.nyadiedo_phone_number, R.id.nyadiedo_phone_number, R.id.nyadiedo_send_one},
                {nyadiedo_reg_two.class, R.id.nyadiedo_com_phone_number, R.id.nyadiedo_com_phone_number, R.id.nyadiedo_send_two},
                {nyadiedo_depost.class, R.id.nyadiedo_deposit_phone, R.id.nyadiedo_deposit_phone, R.id.nyadiedo_send_deposit},
                {nyadiedo_withdraw.class, R.id.nyadiedo_withdraw_phone, R.id.nyadiedo_withdraw_phone, R.id.nyadiedo_send_withdraw},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = Screens.launch((Class<? extends Activity>) s[0]);
            // Nine digits, one short of a local number, which each screen is expected to refuse
            // with a toast before showing any dialog.
            Screens.type(screen, (Integer) s[1], "077212345");
            Screens.type(screen, (Integer) s[2], "077212345");
            screen.findViewById((Integer) s[3]).performClick();
            assertEquals(s[0].toString(), true, ShadowToast.getTextOfLatestToast().startsWith("please enter the correct"));
            assertNull(s[0].toString(), ShadowDialog.getLatestDialog());
        }
    }
}
