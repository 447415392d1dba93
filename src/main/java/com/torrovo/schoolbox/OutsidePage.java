/*
 * Fetches the rows of a page for a given act from a web service and fills a vertical list with
 * them, for screens shown before login. A subclass sets its layout and then calls loadPage, which
 * titles the toolbar, finds listLayout and starts GetPage. GetPage requests the act under a
 * progress dialog and inflates item_outside for each row of "data", showing its title, its HTML
 * description and an optional picture loaded by Glide; a row with a link opens it when tapped.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/*

Base of the before-login pages (about us, admission, social, infrastructure, facilities, team,
videos): loads the page's rows from its act and shows each as title, text and picture; a row with
a link opens it

*/
public abstract class OutsidePage extends AppCompatActivity {

    /**
     * Set in loadPage before the task runs; rows are appended and never cleared, so a second
     * loadPage call adds its rows after those already there.
     */
    LinearLayout listLayout;

    // The layout is set by the page; it holds the toolbar and listLayout
    void loadPage(String title, String act) {
        // Has to run after setContentView, since the toolbar and listLayout are looked up in the
        // current layout.
        headerBar(title);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        new GetPage().execute(act);
    }

    void openLink(String link) {
        // ACTION_VIEW lets the system pick the app for the link; if none can handle it,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private void headerBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(OutsidePage.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(OutsidePage.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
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

    private class GetPage extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(OutsidePage.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // res stays null when the request throws IOException.
            String res = null;
            OkHttpClient client = new OkHttpClient();
            // The act goes into the query string; with no body set the builder makes a GET.
            Request request = new Request.Builder()
                    .url("https://portal.campus-app.example/school_app/webservices/index-teacher.php?act=" + params[0])
                    .build();
            try {
                Response response = client.newCall(request).execute();
                res = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            progressDialog.dismiss();
            // With no reply the dialog is closed and nothing else happens, so the page stays empty
            // without a message.
            if (response == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A refusal shows the server's "message" as a toast and adds no rows.
                if (!jsonObject.getBoolean("success")) {
                    Toast.makeText(OutsidePage.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    // Inflated with listLayout as parent so its layout params apply, but not
                    // attached until addView below.
                    View view = getLayoutInflater().inflate(R.layout.item_outside, listLayout, false);
                    ((TextView) view.findViewById(R.id.title)).setText(row.getString("title"));
                    ((TextView) view.findViewById(R.id.description)).setText(Html.fromHtml(row.getString("description")));
                    ImageView image = (ImageView) view.findViewById(R.id.image);
                    // An empty image string hides the ImageView; otherwise Glide shows defaulticon
                    // while loading and when loading fails.
                    if (row.getString("image").equals("")) {
                        image.setVisibility(View.GONE);
                    } else {
                        Glide.with(OutsidePage.this).load(row.getString("image"))
                                .crossFade()
                                .placeholder(R.mipmap.defaulticon)
                                .error(R.mipmap.defaulticon)
                                .into(image);
                    }
                    // final so the click listener can capture it; a row with an empty link isn't
                    // clickable.
                    final String link = row.getString("link");
                    if (!link.equals("")) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openLink(link);
                            }
                        });
                    }
                    listLayout.addView(view);
                }
            } catch (JSONException e) {
                // A row missing any key ends the loop here; rows already added stay on screen.
                e.printStackTrace();
            }
        }
    }
}
