/*
 * Shows one leave request passed in through intent extras and lets the signed-in employee approve
 * or reject it with a reason. onCreate copies each extra into its TextView and shows bottomLayout
 * only for leaveStatus "1". Approve and reject open the same reason dialog. A non-blank reason
 * starts getCatalogueList with the session's employee number, the leaveId extra, a status code
 * ("2" for approve, "3" for reject) and the reason. That task posts the four values to the
 * act=SA_84 service, toasts the reply's message, and closes the screen when the reply reports
 * success.
 */
package com.torrovo.schoolbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class LeaveDetailPage extends AppCompatActivity {

    LinearLayout bottomLayout;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_detail);
        headerBar();
        // SessionManager is used through its shared instance. Its employee number is read later,
        // at the moment ok is tapped, not here.
        sessionManager = SessionManager.getInstance();

        Intent intent = getIntent();
        // The caller must start this activity with extras. Each value is read with an empty-string
        // default, so a missing key gives blank text rather than null.
        final Bundle bundle = intent.getExtras();

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // Hidden first, then shown only when leaveStatus is exactly "1". Any other value,
        // including a missing one read as "", keeps it gone.
        bottomLayout.setVisibility(View.GONE);
        if (bundle.getString("leaveStatus", "").equals("1")) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else bottomLayout.setVisibility(View.GONE);

        TextView date_year = (TextView) findViewById(R.id.date_year);
        date_year.setText(bundle.getString("year", ""));

        TextView action_reason = (TextView) findViewById(R.id.action_reason);
        action_reason.setText(bundle.getString("action_reason", ""));

        TextView date_day = (TextView) findViewById(R.id.date_day);
        date_day.setText(bundle.getString("day", ""));

        TextView tvDetailDics = (TextView) findViewById(R.id.tvDetailDics);
        tvDetailDics.setText(bundle.getString("disc", ""));

        TextView leaveTo = (TextView) findViewById(R.id.leaveToDate);
        leaveTo.setText(bundle.getString("toDate", ""));

        TextView leaveFrom = (TextView) findViewById(R.id.leaveFrom);
        leaveFrom.setText(bundle.getString("fromDate", ""));

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(bundle.getString("name", ""));

        TextView empId = (TextView) findViewById(R.id.empId);
        empId.setText(bundle.getString("empId", ""));

        Button approveLeave = (Button) findViewById(R.id.approveLeave);
        // Builds a new dialog on every tap. copyFrom keeps the window's existing attributes, and
        // only the width (full parent) and height (wrap content) are changed.
        approveLeave.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(LeaveDetailPage.this);
            dialog.setContentView(R.layout.leave_cancel_reason_dialog);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            final TextInputLayout reasonInput = (TextInputLayout) dialog.findViewById(R.id.reasonInput);
            final EditText reason = (EditText) dialog.findViewById(R.id.reason);
            TextView ok = (TextView) dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trim check rejects blank input such as three spaces. The text sent is
                    // the untrimmed original, so " ok " goes out with its spaces.
                    if (!reason.getText().toString().trim().equals("")) {
                        dialog.dismiss();
                        final String reasonString = reason.getText().toString();

                        // The approver id is the logged-in employee's number, not the empId of the
                        // applicant shown on screen.
                        String approveid = sessionManager.getEmpNo();
                        String leaveid = bundle.getString("leaveId", "");
                        // Argument order must match doInBackground: approver id, leave id, status
                        // code, reason. This button sends code "2".
                        new getCatalogueList().execute(approveid, leaveid, "2", reasonString);
                    } else {
                        // An empty reason keeps the dialog open and marks the input with an error
                        // instead of sending anything.
                        reasonInput.setError("Enter reason");
                    }
                }
            });
        });

        Button rejectLeave = (Button) findViewById(R.id.rejectLeave);
        // Same dialog flow as approve; only the status code passed to the task, "3", differs.
        rejectLeave.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(LeaveDetailPage.this);
            dialog.setContentView(R.layout.leave_cancel_reason_dialog);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            final TextInputLayout reasonInput = (TextInputLayout) dialog.findViewById(R.id.reasonInput);
            final EditText reason = (EditText) dialog.findViewById(R.id.reason);
            TextView ok = (TextView) dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reason.getText().toString().trim().equals("")) {
                        dialog.dismiss();
                        final String reasonString = reason.getText().toString();

                        String approveid = sessionManager.getEmpNo();
                        String leaveid = bundle.getString("leaveId", "");
                        new getCatalogueList().execute(approveid, leaveid, "3", reasonString);
                    } else {
                        reasonInput.setError("Enter reason");
                    }
                }
            });
        });
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(LeaveDetailPage.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(LeaveDetailPage.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Leave Detail");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class getCatalogueList extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new task object is created per request, so this branch builds a new dialog each
            // time.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(LeaveDetailPage.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            OkHttpClient okHttpClient = new OkHttpClient();
            // Form fields are taken from params by position. Fewer than four params would throw
            // ArrayIndexOutOfBoundsException on the worker thread.
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("approveid", params[0])
                    .add("leaveid", params[1])
                    .add("leavestatus", params[2])
                    .add("action_reason", params[3])
                    .build();

            Request request = new Request.Builder()
                    .url("https://sites.school-portal.example/school_portal/webservices/index-teacher.php?act=SA_84")
                    .post(requestBody)
                    .build();
            Response response = null;
            try {
                // An IOException is swallowed, leaving response null. The method then returns null
                // and onPostExecute shows the connection toast.
                response = okHttpClient.newCall(request).execute();
            } catch (IOException ignored) {

            }
            if (response != null) {
                try {
                    // Any failure while reading the body also yields null, which is reported the
                    // same way as a network failure.
                    result = response.body().string();
                } catch (Exception ignore) {
                    result = null;
                }
            } else result = null;

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The message toast comes before the success check, so it shows for both
                    // outcomes. A reply without message throws before the toast. A reply without
                    // success shows the toast but not the finish. Both JSONExceptions are ignored
                    // and leave the screen open.
                    Toast.makeText(LeaveDetailPage.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    // Finishing on success removes this screen from the back stack.
                    if (jsonObject.getBoolean("success"))
                        LeaveDetailPage.this.finish();
                } catch (JSONException ignored) {

                }
            } else {
                // A null result covers both a failed request and a failed body read.
                Toast.makeText(LeaveDetailPage.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

}
