/*
 * Shows the file whose address arrives in the "url" extra, with the "title" extra as the toolbar
 * title. Addresses ending in an image extension go into the zoomable image view through Glide.
 * Every other address is opened in the web view through an online document viewer. Only one of the
 * two views stays visible.
 */
package com.torrovo.schoolbox;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bumptech.glide.Glide;
import com.torrovo.help.TouchImageView;

/*

This Activity with the class name ViewDocImage shows an attachment: a picture in a zoomable view,
any other document (e.g. a PDF) in a web view.

*/
public class ViewDocImage extends AppCompatActivity {

    TouchImageView image;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_doc_image);
        Intent intent = getIntent();
        headerBar(intent.getStringExtra("title"));

        String url = intent.getStringExtra("url");
        image = (TouchImageView) findViewById(R.id.image);
        webView = (WebView) findViewById(R.id.webView);
        // matches() must cover the whole string and the address is lowercased first, so "A.JPG"
        // counts as an image while "a.jpg?x=1" does not and goes to the web view.
        if (url.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) {
            webView.setVisibility(View.GONE);
            // Glide loads the picture asynchronously, bound to this activity's lifecycle, and
            // fades it in once fetched.
            Glide.with(ViewDocImage.this)
                    .load(url)
                    .crossFade()
                    .into(image);
        } else {
            image.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps page navigation inside this web view instead of handing
            // links to a browser.
            webView.setWebViewClient(new WebViewClient());
            // Uri.encode percent-encodes the file address, so its own "?" and "&" stay inside the
            // viewer's url parameter.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        }
    }

    /**
     * The title comes from the "title" extra, so a caller that omits it gets a null title.
     */
    private void headerBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
// Setup the Icon
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
