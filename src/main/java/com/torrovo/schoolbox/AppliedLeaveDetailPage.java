/*
 * Fills a detail screen from the launching intent's extras and offers a cancel button only for a
 * leave whose status is "1". The button starts CancelLeave, which shows a progress dialog and
 * posts the employee number and leave id to SA_84 off the main thread. Back on the main thread it
 * shows the server's message, and on a successful reply it sets the resume flags of ApplyLeave and
 * ApplyLeaveParent before finishing.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

/*

This Activity with the class name AppliedLeaveDetailPage shows one of the user's own leave
applications. A leave still requested can be cancelled here (status "4").

*/
public class AppliedLeaveDetailPage extends AppCompatActivity {

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applied_leave_detail);
        headerBar();
        sessionManager = SessionManager.getInstance();

        // Each field below reads its extra with a default of "", so a missing extra leaves the
        // text blank rather than null.
        final Bundle bundle = getIntent().getExtras();

        TextView date_year = findViewById(R.id.date_year);
        date_year.setText(bundle.getString("year", ""));

        TextView date_day = findViewById(R.id.date_day);
        date_day.setText(bundle.getString("day", ""));

        TextView tvDetailDics = findViewById(R.id.tvDetailDics);
        tvDetailDics.setText(bundle.getString("disc", ""));

        TextView leaveFrom = findViewById(R.id.leaveFrom);
        leaveFrom.setText(bundle.getString("fromDate", ""));

        TextView leaveTo = findViewById(R.id.leaveToDate);
        leaveTo.setText(bundle.getString("toDate", ""));

        TextView action_reason = findViewById(R.id.action_reason);
        action_reason.setText(bundle.getString("action_reason", ""));

        Button cancelLeave = findViewById(R.id.cancelLeave);
        // Only status "1" shows the button; any other value, or a missing status, hides it.
        if (bundle.getString("leaveStatus", "").equals("1")) {
            cancelLeave.setVisibility(View.VISIBLE);
        } else cancelLeave.setVisibility(View.GONE);

        cancelLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The approver field is sent the user's own employee number, and the leave id
                // falls back to "" if the extra is absent.
                new CancelLeave().execute(sessionManager.getEmpNo(), bundle.getString("leaveId", ""));
            }
        });
    }

    private void headerBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(AppliedLeaveDetailPage.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(AppliedLeaveDetailPage.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Leave Detail");
    }

    /**
     * The toolbar's up arrow has the id android.R.id.home and just closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels the leave: SA_84 with leavestatus "4"; on success the leave list reloads
     */
    private class CancelLeave extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(AppliedLeaveDetailPage.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            OkHttpClient okHttpClient = new OkHttpClient();
            // Fixed values: leavestatus "4" marks the cancel, and action_reason is sent empty.
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("approveid", params[0])
                    .add("leaveid", params[1])
                    .add("leavestatus", "4")
                    .add("action_reason", "")
                    .build();

            Request request = new Request.Builder()
                    .url("https://sites.school-portal.example/school_portal/webservices/index-teacher.php?act=SA_84")
                    .post(requestBody)
                    .build();
            // A network failure leaves result null, which onPostExecute reports as a connection
            // issue.
            try {
                Response response = okHttpClient.newCall(request).execute();
                result = response.body().string();
            } catch (IOException ignored) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissing is wrapped so that an exception there, for instance when the screen's
            // window is already gone, does not stop the reply from being handled.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server's message is shown on failure as well as success. If the reply is
                    // not JSON or lacks "message", the JSONException is swallowed and nothing is
                    // shown.
                    Toast.makeText(AppliedLeaveDetailPage.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    if (jsonObject.getBoolean("success")) {
                        // Both flags are set whichever screen opened this page. The page closes
                        // only on success, so after a failed cancel the user stays here with the
                        // message.
                        ApplyLeave.isResume = true;
                        ApplyLeaveParent.isResume = true;
                        finish();
                    }
                } catch (JSONException ignored) {
                }
            } else {
                Toast.makeText(AppliedLeaveDetailPage.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }
}
