/*
 * Shows one consent form from the launching intent's extras and lets a parent reject it, or accept
 * it after signing. Reject posts straight away with action "2". Accept opens SignatureActivity,
 * and the signature comes back through the shared SessionManager rather than the activity result,
 * so onResume posts it with action "1" whenever the stored value is non-empty. Both paths use the
 * inner AsyncTask, which shows a progress dialog, posts the form fields and toasts the server's
 * "data" text. On success it sets ConsentForm.isOk, clears the stored signature and closes the
 * screen.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentFormDetailParent extends AppCompatActivity {
    /**
     * Singleton that supplies the employee number sent as student_id and holds the signature image
     * written by SignatureActivity.
     */
    SessionManager sessionManager;
    /**
     * Form id from the "id" extra, or empty if absent; sent as consent_form_id by both reject and
     * accept.
     */
    String consentFormId = "";

    /**
     * Extras of the launching intent, kept for the attachment click handler and headerBar; the
     * code assumes they are non-null.
     */
    Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_detail_parent);
        sessionManager = SessionManager.getInstance();
        Intent intent = getIntent();
        bundle = intent.getExtras();
        headerBar();
        // Clears any leftover signature before the first onResume runs, so a signature stored
        // earlier is not submitted for this form.
        sessionManager.setSIGNATURE_IMAGE("");

        TextView title = (TextView) findViewById(R.id.title);
        TextView remarks = (TextView) findViewById(R.id.remarks);
        title.setText(bundle.getString("title"));
        remarks.setText(bundle.getString("remarks"));
        consentFormId = bundle.getString("id", "");
        ImageView signatureImage = (ImageView) findViewById(R.id.signatureImage);
        try {
            // Any exception thrown while starting the Glide load is ignored, leaving the image
            // view empty.
            Glide.with(this).load(bundle.getString("signature")).crossFade().into(signatureImage);

        } catch (Exception e) {

        }


        Button reject = (Button) findViewById(R.id.reject);
        Button accept = (Button) findViewById(R.id.accept);
        // The class_section extra must be present because equals is called on it directly; when it
        // is non-empty both buttons are hidden and the form can only be viewed.
        if(!bundle.getString("class_section").equals("")){
            reject.setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
        }

        TextView viewAttachment = (TextView) findViewById(R.id.viewAttachment);
        // The attachment link is hidden when the "image" extra is missing or empty, since the
        // default here is "".
        if(bundle.getString("image","").equals("")){
            viewAttachment.setVisibility(View.GONE);

        }
        viewAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOnline()) {
                    Toast.makeText(ConsentFormDetailParent.this, "Network Problem", Toast.LENGTH_LONG).show();
                } else {

                    Intent intent = new Intent(ConsentFormDetailParent.this, ViewDocImage.class);
                    intent.putExtra("url", bundle.getString("image",""));
                    intent.putExtra("title", bundle.getString("title"));
                    startActivity(intent);

                }

            }
        });


        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parameter order is consent_form_id, action, student_id, signature; reject sends
                // action "2" with an empty signature and no connectivity check.
                new CancelLeaveRequest().execute(consentFormId,"2",sessionManager.getEmpNo(),"");


            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ConsentFormDetailParent.this, SignatureActivity.class);
                // The result is not read in onActivityResult; the signature is picked up in
                // onResume, which runs when this activity comes back to the front.
                startActivityForResult(intent, SIGNATURE_ACTIVITY);

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a signature that failed to submit stays stored
        // and is sent again on the next resume, because it is cleared only after a successful
        // response.
        if(!sessionManager.getSIGNATURE_IMAGE().equals("")){
            new CancelLeaveRequest().execute(consentFormId,"1",sessionManager.getEmpNo(),sessionManager.getSIGNATURE_IMAGE());
        }

    }

    /**
     * True when an active network is connected or connecting; it does not show that the server can
     * be reached.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }


    /**
     * Shared by reject and accept; execute must be given four strings in the order used to build
     * the form body.
     */
    private class CancelLeaveRequest extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog
                        .createProgressDialog(ConsentFormDetailParent.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null when the call throws or the body cannot be read, which onPostExecute
            // reports as a connection issue.
            String response = null;

            OkHttpClient client = new OkHttpClient();

            RequestBody formBody = new FormEncodingBuilder()
                    .add("consent_form_id", params[0])
                    .add("action", params[1])
                    .add("student_id", params[2])
                    .add("signature", params[3])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.campus-app.example/school_app/webservices/index-teacher.php?act=SA_131")
                    .post(formBody)
                    .build();

            Response response_ok = null;

            try {
                response_ok = client.newCall(request).
                        execute();
            } catch (IOException e) {

            }

            if (response_ok != null) {
                try {
                    response = response_ok.body().string();
                } catch (Exception e) {

                }

            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Any exception from dismissing, such as when the activity's window is already
                // gone, is ignored.
                progressDialog.dismiss();
            } catch (Exception e) {

            }

            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The server's text is shown whether or not the action succeeded; a reply that
                    // is not JSON or has no "data" key throws here and is ignored with no toast.
                    Toast.makeText(ConsentFormDetailParent.this, jsonObj.getString("data"), Toast.LENGTH_LONG).show();
                    // On success the stored signature is cleared so onResume cannot resend it, and
                    // the screen closes.
                    if (jsonObj.getBoolean("success")){
                        ConsentForm.isOk = true;
                        sessionManager.setSIGNATURE_IMAGE("");
                        finish();
                    }

                } catch (JSONException e) {

                }
            } else {
                Toast.makeText(ConsentFormDetailParent.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * Request code passed with the SignatureActivity launch.
     */
    public static final int SIGNATURE_ACTIVITY = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code returns without reading data.
        switch(requestCode) {
            default:
                return;
        }
    }

    /**
     * Uses the layout toolbar as the action bar with a white-tinted back arrow and the "title"
     * extra as its title.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable d = ContextCompat.getDrawable(this,
                R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        d.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(bundle.getString("title"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply closes this activity.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
