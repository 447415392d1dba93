/*
 * Shows one event's details, taken from the launching intent's extras, and lets the user accept it
 * with a signature or reject it, posting the choice to a web service. Reject posts at once with
 * action "2" and an empty signature. Accept opens SignatureActivity; when this activity resumes
 * and the shared SessionManager holds a non-empty signature image, onResume posts action "1" with
 * that image. The session's signature slot is cleared in onCreate and again after a successful
 * reply. CancelLeaveRequest runs the post off the main thread and, on success, sets Event.isOk and
 * finishes the activity.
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
import android.widget.LinearLayout;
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

public class EventDetailParent extends AppCompatActivity {
    SessionManager sessionManager;
    Bundle bundle;
    /**
     * Request code for the signature screen; onActivityResult matches it but does nothing, since
     * the result arrives through the session.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    /**
     * Taken from the "id" extra, defaulting to empty, and sent as event_id for both accept and
     * reject.
     */
    String eventId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_parent);
        sessionManager = SessionManager.getInstance();
        Intent intent = getIntent();
        // Extras read without a default ("signature", "image", "class_section") must be present,
        // because equals is called directly on what getString returns.
        bundle=intent.getExtras();
        headerBar();
        // onResume runs right after onCreate, so a signature left in the session from an earlier
        // screen would otherwise post an accept immediately.
        sessionManager.setSIGNATURE_IMAGE("");
        eventId = bundle.getString("id","");
        TextView title = (TextView)findViewById(R.id.title);
        TextView dateFrom = (TextView)findViewById(R.id.dateFrom);
        TextView dateTo = (TextView)findViewById(R.id.dateTo);
        TextView fee = (TextView)findViewById(R.id.fee);
        TextView remarks = (TextView)findViewById(R.id.remarks);
        LinearLayout hideLayout = (LinearLayout)findViewById(R.id.hideLayout);
        // The signature/attachment section is hidden only when both the signature and the image
        // are empty.
        if(bundle.getString("signature").equals("") && bundle.getString("image").equals("")){
            hideLayout.setVisibility(View.GONE);
        }
        ImageView signatureImage = (ImageView)findViewById(R.id.signatureImage);
        // A failed Glide load is ignored and the ImageView simply stays blank.
        try {
            Glide.with(this).load(bundle.getString("signature")).crossFade().into(signatureImage);
        }catch (Exception e){}
        title.setText(bundle.getString("title"));
        dateFrom.setText(bundle.getString("date_from"));
        dateTo.setText(bundle.getString("date_to"));
        fee.setText(bundle.getString("fee"));
        remarks.setText(bundle.getString("remarks"));
        Button reject = (Button)findViewById(R.id.reject);
        Button accept = (Button)findViewById(R.id.accept);
        // A non-empty class_section hides both buttons, so accept and reject are offered only when
        // it is empty.
        if(!bundle.getString("class_section").equals("")){
            reject.setVisibility(View.GONE);
            accept.setVisibility(View.GONE);
        }
        TextView viewAttachment = (TextView)findViewById(R.id.viewAttachment);
        if(bundle.getString("image","").equals("")){
            viewAttachment.setVisibility(View.GONE);
        }
        viewAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no connection a toast is shown and the attachment viewer is not
                // opened.
                if(isOnline() == false){
                    Toast.makeText(EventDetailParent.this,"Network Problem",Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(EventDetailParent.this, ViewDocImage.class);
                    intent.putExtra("url", bundle.getString("image",""));
                    intent.putExtra("title",bundle.getString("title"));
                    startActivity(intent);
                }
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are positional: event_id, action, student_id (the session's getEmpNo),
                // signature. Reject sends action "2" with an empty signature.
                new CancelLeaveRequest().execute(eventId,"2", sessionManager.getEmpNo(),"");
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is posted here; the accept request is sent from onResume once
                // SignatureActivity has stored an image in the session.
                Intent intent = new Intent(EventDetailParent.this,SignatureActivity.class);
                startActivityForResult(intent, SIGNATURE_ACTIVITY);
            }
        });
    }
    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // The signature result is picked up in onResume via the session
        switch(requestCode) {
            case (SIGNATURE_ACTIVITY) : {
                break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just after the signature screen. Because the image stays
        // in the session until a successful reply, a failed post is sent again on the next resume.
        if(!sessionManager.getSIGNATURE_IMAGE().equals("")){
            new CancelLeaveRequest().execute(eventId,"1", sessionManager.getEmpNo(), sessionManager.getSIGNATURE_IMAGE());
        }
    }

    /**
     * Sets the toolbar as the action bar with a white-tinted back arrow and the "title" extra as
     * title; the arrow is handled in onOptionsItemSelected.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(bundle.getString("title"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the accept/reject action. Expects four string arguments in the order event_id, action,
     * student_id, signature.
     */
    private class CancelLeaveRequest extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog
                        .createProgressDialog(EventDetailParent.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }

        }
        @Override
        protected String doInBackground(String... arg0) {
            // Runs on a background thread with a new client per call; form fields come from arg0
            // by position.
            OkHttpClient client = new OkHttpClient();
            String responseString = null;
            RequestBody formBody = new FormEncodingBuilder()
                    .add("event_id",arg0[0])
                    .add("action",arg0[1])
                    .add("student_id",arg0[2])
                    .add("signature",arg0[3])
                    .build();
            Request request = null;
            request = new Request.Builder().url("https://sites.campus-portal.example/school_portal/webservices/index-teacher.php?act=SA_126")
                    .post(formBody).build();

            Response response = null;
            try {
                // An IOException leaves response null, and a failed body read leaves
                // responseString null; either way null reaches onPostExecute as a connection
                // issue.
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null)
                try {
                    responseString = response.body().string();
                } catch (Exception e) {
                }
            return responseString;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // Exceptions from dismissing the dialog are ignored so the reply is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // The "data" text is shown for both successful and unsuccessful replies. Only
                    // success true clears the session signature, sets Event.isOk and finishes.
                    // Malformed JSON or a missing key shows nothing.
                    Toast.makeText(EventDetailParent.this,resultObject.getString("data"),Toast.LENGTH_LONG).show();
                    if(resultObject.getBoolean("success")){
                        sessionManager.setSIGNATURE_IMAGE("");
                        Event.isOk = true;
                        finish();
                    }
                }
                catch (JSONException e){
                }
            } else {
                Toast.makeText(EventDetailParent.this,"Internet Connection Issue",Toast.LENGTH_LONG).show();
            }
        }
    }
}
