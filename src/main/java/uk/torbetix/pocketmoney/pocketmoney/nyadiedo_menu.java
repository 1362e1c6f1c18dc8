package uk.torbetix.pocketmoney.pocketmoney;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Service menu: it lists four actions and opens the matching screen when a row is tapped.
 */
public class nyadiedo_menu extends AppCompatActivity {
    ListView listview;
    String text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyadiedo_menu);
        //setting up the tool bar style and setting
        Toolbar myChildToolbar =
                (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        // A title of blanks replaces the activity's default label in the toolbar.
        getSupportActionBar().setTitle("   ");

        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        //Getting the menu ListView
        listview = (ListView) findViewById(R.id.nyadiedo_main_menu);

        // These labels are also the routing keys. The click handler compares them word for word,
        // so renaming one here without changing its branch sends the tap to the "Please try again"
        // toast.
        final String[] mobileArray = {"Deposits", "Withdraw", "Balance Check","Statement Request"};

        // Each row is inflated from list_view_row and its label is put into listText, which the
        // click handler reads back.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_view_row, R.id.listText,mobileArray);


        listview.setAdapter(adapter);


        listview.setOnItemClickListener(new ListClickHandler());
    }

    /**
     * Routes a tap by the text shown on the row rather than by its position, so reordering the
     * array does not change where each label leads.
     */
    public class ListClickHandler implements AdapterView.OnItemClickListener {
        /**
         * The view passed in is the tapped row, so its listText child holds that row's label.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //this is a listener that will tell us what as been click for us to acknowledge
            //Allow use to respond on basis of the item clicked

            //Create a variable and assign it the TextView Field
            TextView listText = (TextView) view.findViewById(R.id.listText);

            //Getting the text displayed on the list clicked
            text = listText.getText().toString();

            //handling the click and assign an Activity that is going to take action.
            if (text.equals("Deposits")) {
                /*
                * Create a new intent with the item selected
                * Start the new activity
                * */
                Intent intent = new Intent(nyadiedo_menu.this, nyadiedo_depost.class);
                intent.putExtra("selected-item", text);
                startActivity(intent);
            } else if (text.equals("Withdraw")) {
                //respond to withdraw item click
                Intent intent = new Intent(nyadiedo_menu.this, nyadiedo_withdraw.class);
                intent.putExtra("selected-item", text);
                startActivity(intent);
            } else if (text.equals("Balance Check")) {
                //respond to the balance check item click
                Intent intent = new Intent(nyadiedo_menu.this, nyadiedo_balance.class);
                intent.putExtra("selected-item", text);
                startActivity(intent);
            }else if (text.equals("Statement Request")) {
                //respond to the statement click
                Intent intent = new Intent(nyadiedo_menu.this, nyadiedo_statement.class);
                intent.putExtra("selected-item", text);
                startActivity(intent);
            }else {
                //Tell the person to try again.
                Toast.makeText(nyadiedo_menu.this, "Please try again", Toast.LENGTH_LONG).show();
            }

        }

    }


}
