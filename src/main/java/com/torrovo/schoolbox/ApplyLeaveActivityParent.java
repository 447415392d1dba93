/*
 * Runs the screen where a signed-in user files a leave request: it collects a start date, an end
 * date, a reason and a contact number, checks each is filled in, and posts them to the leave web
 * service. Two date-picker dialogs write straight into static text fields held by the activity,
 * and the end-date picker accepts a day only when it is on or after the chosen start date. A
 * background task sends the form and reads back a JSON reply with "success" and "message". On
 * success it sets a static flag on the leave-list fragment so that fragment reloads when it
 * resumes, then closes this screen.
 */
package com.torrovo.schoolbox;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the leave form; the list fragment opens it, and the static date fields and
 * context let the static nested date pickers reach it.
 */
public class ApplyLeaveActivityParent extends AppCompatActivity {
    /**
     * Set in onCreate so the static end-date picker has a context for its toast; it points at
     * whichever instance was created last.
     */
    static Context context;
    /**
     * Static so the static nested DatePickerFromDate and DatePickerToDate classes can write the
     * chosen dates here without holding the activity.
     */
    static EditText leaveFrom;
    static EditText leaveTO;
    EditText appliedBy, reason, contactNo;
    /**
     * Wrappers that show per-field error text; only four of them are used by the submit checks.
     */
    TextInputLayout leaveFromLayout, leaveTOLayout, appliedByLayout, reasonLayout, contactNoLayout;
    SessionManager sessionManager;
    LinearLayout layoutLeaveFrom, layoutLeaveTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_leave_activity);
        context = ApplyLeaveActivityParent.this;
        sessionManager = SessionManager.getInstance();
        leaveFrom = (EditText) findViewById(R.id.leaveFrom);
        leaveTO = (EditText) findViewById(R.id.leaveTO);
        appliedBy = (EditText) findViewById(R.id.appliedBy);
        // Prefills the applicant as the session user's first and last name joined by a space.
        appliedBy.setText(sessionManager.getFirstName() + " " + sessionManager.getLastName());
        reason = (EditText) findViewById(R.id.reason);

        contactNo = (EditText) findViewById(R.id.contactNo);

        leaveFromLayout = (TextInputLayout) findViewById(R.id.leaveFromLayout);
        leaveTOLayout = (TextInputLayout) findViewById(R.id.leaveTOLayout);
        appliedByLayout = (TextInputLayout) findViewById(R.id.appliedByLayout);
        reasonLayout = (TextInputLayout) findViewById(R.id.reasonLayout);
        contactNoLayout = (TextInputLayout) findViewById(R.id.contactNoLayout);


        layoutLeaveFrom = (LinearLayout) findViewById(R.id.layoutLeaveFrom);
        layoutLeaveTO = (LinearLayout) findViewById(R.id.layoutLeaveTO);


        // Tapping the row around the start field opens the start-date picker, whose result lands
        // in leaveFrom.
        layoutLeaveFrom.setOnClickListener(view -> {
            DialogFragment newFragment = new DatePickerFromDate();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });

        // The end-date picker validates against whatever leaveFrom holds at the moment a date is
        // set.
        layoutLeaveTO.setOnClickListener(view -> {
            DialogFragment newFragment = new DatePickerToDate();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });

        headerBar();

        Button applyLeave = (Button) findViewById(R.id.applyLeave);

        applyLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDate = leaveFrom.getText().toString();
                String endDate = leaveTO.getText().toString();
                String empCode = sessionManager.getEmpNo();
                String reasonString = reason.getText().toString();
                String contact = contactNo.getText().toString();
                String userType = sessionManager.getUserTypeCode();
                // Fields are checked in this order and only the first empty one gets an error; the
                // other wrappers are cleared so stale messages from an earlier tap disappear.
                if (startDate.equals("")) {
                    leaveTOLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);
                    leaveFromLayout.setError(getString(R.string.Leavefromcannotbeempty));
                } else if (endDate.equals("")) {
                    leaveFromLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);
                    leaveTOLayout.setError(getString(R.string.Leavetocannotbeempty));
                } else if (reasonString.equals("")) {
                    leaveFromLayout.setErrorEnabled(false);
                    leaveTOLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);
                    reasonLayout.setError(getString(R.string.Reasoncannotbeempty));
                } else if (contact.equals("")) {
                    leaveFromLayout.setErrorEnabled(false);
                    leaveTOLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setError(getString(R.string.Contactnocannotbeempty));
                } else {
                    leaveFromLayout.setErrorEnabled(false);
                    leaveTOLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);

                    // The argument order must match the param indexes read in doInBackground: start,
                    // end, employee number, reason, contact, user type.
                    new ApplyLeaveJson().execute(startDate, endDate, empCode, reasonString, contact, userType);
                }
            }
        });
    }

    private void headerBar() {
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tints the back arrow white before setting it as the up indicator.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.LeaveApplication);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the caller.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the leave form off the main thread and reports the outcome on it.
     */
    private class ApplyLeaveJson extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds the progress dialog on first use only and shows it again for later submits.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(ApplyLeaveActivityParent.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... param) {
            String val = null;
            OkHttpClient client = new OkHttpClient();
            // The employee number goes out as "appliedby" and the contact-number field as
            // "contact".
            RequestBody formBody = new FormEncodingBuilder()
                    .add("startdate", param[0])
                    .add("enddate", param[1])
                    .add("appliedby", param[2])
                    .add("reason", param[3])
                    .add("contact", param[4])
                    .add("userType", param[5])
                    .build();
            Request request = new Request.Builder()
                    .url("https://leave-service.example/school/webservices" +
                            "/index-teacher.php?act=SA_82")
                    .post(formBody)
                    .build();

            Response response = null;
            try {
                // A network failure leaves response null, so the task returns null and the user is
                // told to check the connection.
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    val = response.body().string();
                } catch (Exception e) {
                }
            }
            // Null means no reply body could be read; otherwise it is the raw JSON text.
            return val;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            try {
                // The dismiss is wrapped so an error there does not stop the reply from being
                // handled.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-boolean "success" key throws JSONException, whose message
                    // is shown as a toast.
                    final boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Sets the flag that makes the leave list fetch its data again the next
                        // time it resumes.
                        ApplyLeaveParent.isResume = true;
                        finish();
                    }
                    // The server message is shown on both success and failure.
                    final String message = jsonObject.getString("message");

                    Toast.makeText(ApplyLeaveActivityParent.this, message, Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    Toast.makeText(ApplyLeaveActivityParent.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ApplyLeaveActivityParent.this, "Check internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Start-date dialog; it is static, so it writes to the activity's static fields and keeps no
     * reference to the activity.
     */
    public static class DatePickerFromDate extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Sets the lowest pickable moment just before now, so earlier days are disabled.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month from the picker is zero-based, hence +1; day and month are not
            // zero-padded, so day 5 of month 2 becomes "5-2-" followed by the year.
            leaveFrom.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
            // Clearing the end date forces it to be picked again and rechecked against the new
            // start.
            leaveTO.setText("");
        }
    }

    /**
     * End-date dialog; it accepts a date only if it is not before the current start date.
     */
    public static class DatePickerToDate extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Accept the end date only if it is not before the start date
            try {
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                // With no start date chosen, parsing throws, the empty catch runs and the end
                // field stays unchanged, so a start date must be picked first.
                Date startDate = df.parse(leaveFrom.getText().toString());
                Date endDate = df.parse(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
                long diff = endDate.getTime() - startDate.getTime();
                // Whole days between the two dates, truncated; the same day twice gives 0 and the
                // next day gives 1.
                long days = diff / (24 * 60 * 60 * 1000);
                // Zero is accepted, so a one-day leave with equal start and end is allowed.
                if (days >= 0) {
                    leaveTO.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
                } else {
                    // A date before the start is rejected, the previous end value is kept and a
                    // short toast is shown.
                    Toast.makeText(context, R.string.LeavetoshouldbegreaterthanLeavefrom, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }
}
