/*
 * Checks under Robolectric that each home-screen button starts its own screen: every click is
 * followed by Screens.follow, which waits for the started intent, asserts its target class and
 * launches that screen.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void eachButtonOpensItsScreen() {
        // Each follow takes the started intent off the queue, so the check after the next click
        // sees only that click's screen.
        Main main = Screens.launch(Main.class);
        main.findViewById(R.id.button_airtime).performClick();
        Screens.follow(main, secondActivity.class);
        main.findViewById(R.id.button_withdraw).performClick();
        Screens.follow(main, thirdActivity.class);
        main.findViewById(R.id.button_receive).performClick();
        Screens.follow(main, fourthActivity.class);
        main.findViewById(R.id.button_send).performClick();
        Screens.follow(main, fifthActivity.class);
        main.findViewById(R.id.button_nyadiedo).performClick();
        Screens.follow(main, nyadiedo_reg.class);
        main.findViewById(R.id.button_settings).performClick();
        Screens.follow(main, settings.class);
    }
}
