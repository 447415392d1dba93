/*
 * Shows one subject's syllabus. onCreate reads the class, section and subject ids from the
 * launching intent and starts GetClassList, which posts them to the teacher web service and fills
 * the screen from the JSON reply. The reply's description is rendered as HTML. A non-empty PDF
 * name swaps the whole layout for a web view that opens the document through an online viewer;
 * otherwise a non-empty image name is loaded into the zoomable image by ShowDoc. imageUrl is the
 * state shared between the reply handler and ShowDoc, and it must be set before ShowDoc runs.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.TouchImageView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewSyllabus extends AppCompatActivity {
    TextView description, empty;
    Intent intent;
    RelativeLayout relativeLayout;
    TouchImageView image;
    /**
     * Full image address built from the reply's url and image fields; it stays empty until a reply
     * without a PDF arrives.
     */
    String imageUrl = "";
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_syllabus);

        intent = getIntent();
        String class_id = intent.getStringExtra("classId");
        String section_id = intent.getStringExtra("sectionId");
        String subject_id = intent.getStringExtra("subjectId");
        headerBar();
        // The task starts before the views below are looked up. This still works because
        // onPostExecute is posted to the main thread and cannot run until onCreate has returned
        // and every field here is assigned.
        new GetClassList().execute(class_id, section_id, subject_id);

        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage("Please wait...");

        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        description = (TextView) findViewById(R.id.description);
        empty = (TextView) findViewById(R.id.empty);
        image = (TouchImageView) findViewById(R.id.image);

    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
// Setup the Icon
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title comes from the subjectName extra passed by the launching screen.
        getSupportActionBar().setTitle(intent.getStringExtra("subjectName"));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this screen, and the event still reaches super afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the syllabus for the three ids passed to execute, in the order class, section,
     * subject, and updates the views when it completes.
     */
    private class GetClassList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(ViewSyllabus.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... args) {
            // Stays null when the call or the body read fails, which onPostExecute treats as
            // nothing to show, so the screen keeps its layout with no message.
            String result = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("class_id", args[0])
                    .add("section_id", args[1])
                    .add("subject_id", args[2])
                    .build();
            Request request = new Request.Builder()
                    .url("https://school-services.example/schoolbox_school/webservices/index-teacher.php?act=SA_113")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            if (response != null) {
                try {
                    result = response.body().string();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(@Nullable String data) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Each of url, pdf, image and description must be present as a string. A
                        // missing key throws JSONException, which is ignored below and leaves
                        // every later step undone.
                        JSONObject obj = jsonObject.getJSONObject("data");

                        String urlString = obj.getString("url");
                        String pdf = obj.getString("pdf");
                        String imageString = obj.getString("image");
                        String descriptionString = obj.getString("description");

                        // The description is set before the branch, so it is filled even when a
                        // PDF then replaces the layout that holds it.
                        description.setText(Html.fromHtml(descriptionString));

                        if (!pdf.equals("")) {


                            WebView wv = new WebView(ViewSyllabus.this);
                            wv.getSettings().setJavaScriptEnabled(true);
                            wv.getSettings().setPluginState(WebSettings.PluginState.ON);
                            wv.setWebViewClient(new Callback());
                            // The file address is the base url plus the file name; for example, a
                            // base of "files/" and a pdf of "s.pdf" give "files/s.pdf". Uri.encode
                            // escapes the whole address so its slashes and colons do not break the
                            // viewer's own query string.
                            String pdfURL = urlString + pdf;
                            wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdfURL));
                            // Replaces the entire content view, toolbar and description included,
                            // with the web view.
                            setContentView(wv);
                        } else {
                            // Built even when image is empty, in which case it equals the base url
                            // alone and ShowDoc is not started.
                            imageUrl = urlString + imageString;
                            if (!imageString.equals("")) {

                                new ShowDoc().execute();
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        }
                        empty.setVisibility(View.GONE);
                    } else {
                        // When success is false, the image area and the description are hidden and
                        // the server's message field is shown, rendered as HTML, in the empty
                        // text.
                        relativeLayout.setVisibility(View.GONE);
                        description.setVisibility(View.GONE);
                        empty.setText(Html.fromHtml(jsonObject.getString("message")));
                    }

                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the web view itself follow links and
     * redirects inside the viewer page instead of handing them to another app.
     */
    private class Callback extends WebViewClient {  ///load in web view

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (false);
        }
    }

    /**
     * Shows the spinner, does no background work, then hides the spinner and loads imageUrl into
     * the image with Glide using a cross-fade.
     */
    class ShowDoc extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }


        @Nullable
        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (progress.isShowing()) {
                progress.dismiss();
            }

            // The image view is made visible only when there is an address to load.
            if (!imageUrl.equals("")) {
                image.setVisibility(View.VISIBLE);

                Glide.with(ViewSyllabus.this)
                        .load(imageUrl)
                        .crossFade()
                        .into(image);

            }


            super.onPostExecute(result);
        }

    }

}
