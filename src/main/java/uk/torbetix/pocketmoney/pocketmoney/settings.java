/*
 * Shows a toolbar with the app logo and a list of three help entries, and opens WebViewActivity
 * for the chosen one. The web array supplies the labels and imageId the icons, and both go to
 * CustomList. A click is matched by its label text, which decides the selected-item extra passed
 * in the intent.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class settings extends AppCompatActivity {
    ListView list;
    /**
     * Labels in display order; the click handler reads this array by list position, so it must
     * stay the same length and order as imageId.
     */
    String[] web = {
            "FAQ",
            "Terms and Conditions",
            "Support",
    };

    /**
     * Icon resources paired by index with web.
     */
    Integer[] imageId  = {
            R.mipmap.faq,
            R.mipmap.terms_conditions,
            R.mipmap.support,

    };

    String text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Find the toolbar view inside the activity layout
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
        }
        // These calls style the action bar that the toolbar above was set as.
        getSupportActionBar().setLogo(R.mipmap.pocket_money);

        getSupportActionBar().setTitle("   PocketMoney");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tint the up arrow white
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);





        // The adapter receives both arrays, and the list shows one row for each entry.
        CustomList adapter = new CustomList(settings.this, web,imageId);
        list = (ListView) findViewById(R.id.listActivity);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Because clicks are matched by label, reordering web keeps each branch correct;
                // FAQ sends FAQs as the extra, not its own label.
                if(web[position].equals("FAQ")){

                    Intent i = new Intent(settings.this,WebViewActivity.class);
                    i.putExtra("selected-item","FAQs");
                    startActivity(i);

                }else if(web[position].equals("Terms and Conditions")){

                    Intent i = new Intent(settings.this,WebViewActivity.class);
                    i.putExtra("selected-item","Terms and Conditions");
                    startActivity(i);

                }else if(web[position].equals("Support")){

                Intent i = new Intent(settings.this,WebViewActivity.class);
                // For Support the extra carries a full web address rather than a page name.
                i.putExtra("selected-item","http://support.example/contact-us");
                startActivity(i);
             }else {
                    // Reached only by a label that none of the three cases match, for example a
                    // new entry added to web with no branch here.
                    Toast.makeText(settings.this,"Option not available",Toast.LENGTH_LONG).show();
                }


            }
        });


    }
}
