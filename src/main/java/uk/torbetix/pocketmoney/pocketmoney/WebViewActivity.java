package uk.torbetix.pocketmoney.pocketmoney;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * Shows the page that settings picked with the extra "selected-item": a URL is loaded as it is,
 * a page title ("FAQs", "Terms and Conditions") loads its page from the assets, e.g.
 * "Terms and Conditions" -> terms_and_conditions.html.
 */
public class WebViewActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("   ");
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        String item = getIntent().getStringExtra("selected-item");
        webView = (WebView) findViewById(R.id.web_view);
        if (URLUtil.isNetworkUrl(item)) {
            webView.loadUrl(item);
        } else {
            webView.loadUrl("file:///android_asset/" + item.toLowerCase().replace(' ', '_') + ".html");
        }
    }
}
