package uk.torbetix.pocketmoney.pocketmoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Launcher and home screen: one button for each service, opening its screen. The service screens
 * come back here with their Up arrow and after a finished transaction.
 */
public class Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setLogo(R.mipmap.pocket_money);
        getSupportActionBar().setTitle("   PocketMoney");

        open(R.id.button_airtime, secondActivity.class);
        open(R.id.button_withdraw, thirdActivity.class);
        open(R.id.button_receive, fourthActivity.class);
        open(R.id.button_send, fifthActivity.class);
        open(R.id.button_nyadiedo, nyadiedo_reg.class);
        open(R.id.button_settings, settings.class);
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, screen));
            }
        });
    }
}
