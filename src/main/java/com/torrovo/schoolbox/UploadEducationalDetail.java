/*
 * Collects a title, description and link, checks that none is blank, and posts them as a form to
 * the school web service on a background task. The click handler in onCreate validates the fields
 * and starts UploadLink. UploadLink shows a progress dialog, sends the request, then toasts the
 * server's "data" text. Only when the reply's "success" is "true" does it set the news refresh
 * flag and close the screen; on any other reply the form stays open with its input.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialogWithoutTime;
import com.torrovo.new_style.NewEducationalNews;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/*

This Activity with the class name UploadEducationalDetail posts an educational link (title,
description and the link) for the educational news list.

*/
public class UploadEducationalDetail extends AppCompatActivity {

    /**
     * Looked up once in onCreate; each TextInputLayout wraps its EditText and shows that field's
     * inline error.
     */
    EditText title, description, link;
    TextInputLayout titleLayout, descriptionLayout, linkLayout;
    Button upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_educational_detail);
        headerBar();

        title = (EditText) findViewById(R.id.title);
        description = (EditText) findViewById(R.id.description);
        link = (EditText) findViewById(R.id.link);
        titleLayout = (TextInputLayout) findViewById(R.id.titleLayout);
        descriptionLayout = (TextInputLayout) findViewById(R.id.descriptionLayout);
        linkLayout = (TextInputLayout) findViewById(R.id.linkLayout);
        upload = (Button) findViewById(R.id.upload);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTitle = title.getText().toString().trim();
                String strDescription = description.getText().toString().trim();
                String strLink = link.getText().toString().trim();
                // Errors from an earlier tap are cleared first, so after each tap at most one
                // field shows an error.
                titleLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                linkLayout.setErrorEnabled(false);
                // Fields are checked in the order title, description, link, and only the first
                // blank one is flagged: with description and link both blank, only the description
                // error appears. Values are trimmed, so input of only spaces counts as blank.
                if (strTitle.equals("")) {
                    titleLayout.setError(getString(R.string.Titlecannotempty));
                } else if (strDescription.equals("")) {
                    descriptionLayout.setError(getString(R.string.Description_msg));
                } else if (strLink.equals("")) {
                    linkLayout.setError("Link cannot be empty");
                } else {
                    // The trimmed values arrive in doInBackground as args[0], args[1] and args[2],
                    // in this order, and become the "title", "description" and "link" form fields.
                    new UploadLink().execute(strTitle, strDescription, strLink);
                }
            }
        });
    }

    /**
     * Installs the toolbar as the action bar with a white-tinted back arrow; onOptionsItemSelected
     * closes the screen when the arrow is tapped.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Educational Detail");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; finishing here leaves without uploading.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class UploadLink extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it stays up for the whole
         * request.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadEducationalDetail.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs on a worker thread, so the blocking execute() below does not stall the UI.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("title", args[0])
                    .add("description", args[1])
                    .add("link", args[2])
                    .build();
            Request request = new Request.Builder()
                    .url("https://sites.campus-portal.example/campus_portal/webservices/index-teacher.php?act=SA_160")
                    .post(formBody)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                // A network failure becomes null, which onPostExecute reports as an unreachable
                // server.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any branch, so the dialog closes on every outcome, including a null
            // or malformed reply.
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(UploadEducationalDetail.this, "Unable to reach the server", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                // The "data" text is shown whether or not the upload worked, so a rejection is
                // explained by the server's own message.
                Toast.makeText(UploadEducationalDetail.this, object.getString("data"), Toast.LENGTH_LONG).show();
                if (object.getString("success").equals("true")) {
                    // Set only on success and before finish().
                    NewEducationalNews.isRefresh = true;
                    finish();
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks "data" or "success", is only logged; a
                // missing "success" still shows the toast first. The screen stays open either way.
                e.printStackTrace();
            }
        }
    }
}
