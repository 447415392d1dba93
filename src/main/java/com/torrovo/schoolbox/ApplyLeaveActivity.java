/*
 * Collects a leave request (from date, to date, reason and contact number) and posts it to the
 * server together with the session's employee number and user type. The two date pickers are
 * static nested DialogFragments that write directly into the static leaveFrom and leaveTO fields,
 * so onCreate must have run before either picker is shown. Pressing apply checks the fields in
 * order and starts ApplyLeaveJson only when none is empty. On a successful reply it sets
 * ApplyLeave.isResume and finishes, so the leave list reloads when it comes back into view.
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

public class ApplyLeaveActivity extends AppCompatActivity {

    LinearLayout layoutLeaveFrom, layoutLeaveTO;
    /**
     * Static so the nested static date pickers can write to them; assigned in onCreate.
     */
    static EditText leaveFrom, leaveTO;
    EditText appliedBy, reason, contactNo;
    TextInputLayout leaveFromLayout, leaveTOLayout, appliedByLayout, reasonLayout, contactNoLayout;
    /**
     * Static context used by DatePickerToDate to show its toast.
     */
    static Context context;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_leave_activity);

        context=this;

        sessionManager = SessionManager.getInstance();

        leaveFrom = findViewById(R.id.leaveFrom);
        leaveTO = findViewById(R.id.leaveTO);

        appliedBy = findViewById(R.id.appliedBy);
        // Pre-filled for display only; the "appliedby" value actually sent is the session's
        // employee number read in the click handler.
        appliedBy.setText(sessionManager.getFirstName()+" "+sessionManager.getLastName());

        reason = findViewById(R.id.reason);
        contactNo = findViewById(R.id.contactNo);

        leaveFromLayout = findViewById(R.id.leaveFromLayout);
        leaveTOLayout = findViewById(R.id.leaveTOLayout);
        appliedByLayout  = findViewById(R.id.appliedByLayout);
        reasonLayout  = findViewById(R.id.reasonLayout);
        contactNoLayout  = findViewById(R.id.contactNoLayout);

        layoutLeaveFrom = findViewById(R.id.layoutLeaveFrom);
        layoutLeaveTO = findViewById(R.id.layoutLeaveTO);

        layoutLeaveFrom.setOnClickListener(view -> {
            // Opening a from-date picker clears the to date when a day is chosen, so the range is
            // checked again.
            DialogFragment newFragment = new DatePickerFromDate();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });

        layoutLeaveTO.setOnClickListener(view -> {
            DialogFragment newFragment = new DatePickerToDate();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });

        headerBar();

        Button applyLeave = findViewById(R.id.applyLeave);
        applyLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String startDate = leaveFrom.getText().toString();
                String endDate = leaveTO.getText().toString();
                String empCode = sessionManager.getEmpNo();
                String reasonString = reason.getText().toString();
                String contact = contactNo.getText().toString();
                String userType = sessionManager.getUserTypeCode();


                // Checks run in a fixed order and only the first empty field gets an error; the
                // errors on the other layouts are turned off so earlier messages do not linger.
                if(startDate.equals("")){
                    leaveTOLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);
                    leaveFromLayout.setError( getString(R.string.Leavefromcannotbeempty));
                } else if(endDate.equals("")){
                    leaveFromLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);
                    leaveTOLayout.setError( getString(R.string.Leavetocannotbeempty));
                } else if(reasonString.equals("")){
                    leaveFromLayout.setErrorEnabled(false);
                    leaveTOLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);
                    reasonLayout.setError( getString(R.string.Reasoncannotbeempty));
                } else if(contact.equals("")){
                    leaveFromLayout.setErrorEnabled(false);
                    leaveTOLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setError( getString(R.string.Contactnocannotbeempty));
                } else
                {
                    leaveFromLayout.setErrorEnabled(false);
                    leaveTOLayout.setErrorEnabled(false);
                    reasonLayout.setErrorEnabled(false);
                    contactNoLayout.setErrorEnabled(false);
                    // Argument order must match the indexes read in doInBackground: start, end,
                    // employee number, reason, contact, user type.
                    new ApplyLeaveJson().execute(startDate,endDate,empCode,reasonString,contact,userType);
                }
            }
        });
    }

    /**
     * Setting action bar programitaicaly
     */
    private void headerBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The stock back arrow is tinted white before it is set as the up indicator.
        final Drawable upArrow = ContextCompat.getDrawable(ApplyLeaveActivity.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter( ContextCompat.getColor(ApplyLeaveActivity.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.LeaveApplication);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes this screen and returns to the previous one.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Create from date picker and substracting today date
     * with MINIMUM date to show.
     *
     */
    public static class DatePickerFromDate extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum is one second before now, so today stays selectable while earlier days
            // are disabled.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence month + 1; day and month are not
            // zero-padded, e.g. "5-3-yyyy".
            leaveFrom.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
            // The old to date is cleared because it may now fall before the new from date.
            leaveTO.setText("");
        }
    }

    /**
     * Create TO date picker and substracting today date
     * with MINIMUM date to show.
     */
    public static class DatePickerToDate extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum is one second before now, so today stays selectable while earlier days
            // are disabled.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                // If no from date has been chosen, parsing the empty text throws, the catch
                // swallows it and the to date stays unset.
                Date d1 = sdf.parse(leaveFrom.getText().toString());
                Date d2 = sdf.parse(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
                long diff = d2.getTime() - d1.getTime();
                // The millisecond gap is divided by one day and truncated, e.g. from 10-3 to 12-3
                // of the same year gives 2.
                long days = diff / (24 * 60 * 60 * 1000);
                // Zero is accepted, so the leave may start and end on the same day; a to date
                // before the from date only shows a toast.
                if (days >= 0) {
                    leaveTO.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
                } else {
                    Toast.makeText(context,R.string.LeavetoshouldbegreaterthanLeavefrom, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){}
        }
    }

    /**
     * This task for applying leave for the user
     * using post method for sending following parameter to db
     * a) startdate: string
     * b) enddate: string
     * c) appliedby: string
     * d) reason: string
     * e) contact: string
     * f) userType: string
     * Returns the server response, or null on failure.
     */
    private class ApplyLeaveJson extends AsyncTask<String,String,String> {

        /**
         * One dialog per task instance; each apply click runs a new task, so a new dialog is
         * created each time.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(progressDialog==null){
                progressDialog = CustomProgressDialog.createProgressDialog(ApplyLeaveActivity.this);
                progressDialog.show();
            }else{
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... strings) {

            String response = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("startdate",strings[0])
                    .add("enddate",strings[1])
                    .add("appliedby",strings[2])
                    .add("reason",strings[3])
                    .add("contact",strings[4])
                    .add("userType",strings[5])
                    .build();

            Request request = new Request.Builder()
                    .url("https://portal.example/school/webservices/index-teacher.php?act=SA_82")
                    .post(formBody)
                    .build();

            Response response1 = null;
            try {
                response1 = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response1 != null) {
                try {
                    response = response1.body().string();
                } catch (Exception e) {
                }
            }
            // Null means the request or the body read failed; onPostExecute reports this as a
            // connection problem.
            return response;
        }

        @Override
        protected void onPostExecute(@Nullable final String s) {
            try{progressDialog.dismiss();}catch(Exception e){}



                if(s!=null){
                    try {
                        final JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("success") == true) {
                            // Tells the ApplyLeave fragment to reload its list on its next
                            // onResume, after this activity finishes.
                            ApplyLeave.isResume=true;
                            finish();
                        }
                        // Shown for both outcomes, so on failure the server's message explains why
                        // the form stays open.
                        Toast.makeText(ApplyLeaveActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                    }catch(JSONException e){
                        // A reply that is not JSON, or has no "success" or "message" key, shows
                        // the parser's error text.
                        Toast.makeText(ApplyLeaveActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ApplyLeaveActivity.this,"Check internet connection",Toast.LENGTH_LONG).show();
                }

        }
    }
}
