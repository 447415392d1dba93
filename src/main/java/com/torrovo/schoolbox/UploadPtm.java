/*
 * Collects the details of a parent-teacher meeting (title, description, date, start and end time,
 * class and section) and posts them as a form to a web service. Class and section are chosen on
 * separate screens, which store their choice in the shared SessionManager. onResume reads that
 * choice back into this form each time the activity returns to the front. The date and time
 * pickers are static nested dialog fragments that write straight into static EditText fields of
 * this activity, so those fields must be assigned in iniStuff before any picker opens. A
 * successful upload flags NewParentMeeting for refresh and closes the screen.
 */
package com.torrovo.schoolbox;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialogWithoutTime;
import com.torrovo.help.SessionManager;
import com.torrovo.new_style.NewParentMeeting;
import com.torrovo.temporary_selection.AllClassSelectionPTM;
import com.torrovo.temporary_selection.AllSectionPTM;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPtm extends AppCompatActivity {
    SessionManager sessionManager;
    /**
     * Static so the static TimePickerFragmentTO can show a toast without an activity reference;
     * onCreate assigns it.
     */
    static Context context;
    /**
     * Class id value handed to the section screen; refreshed from the session on every onResume.
     */
    String selectedClasses;
    /**
     * Starts empty and is refilled in onResume; the upload check treats empty as no section
     * chosen.
     */
    String selectedSection="";
    FrameLayout selectClassFrame;
    EditText title, description,className,sectionName;
    /**
     * Static so the static picker fragments can write the chosen times; each onCreate rebinds them
     * to the current views.
     */
    static EditText timeTo,timeFrom;
    TextInputLayout descLayout,dateLayout,titleLayout,timeToLayout,timeTFromLayout,sectionNameLayout,classNameLayout;
    Button upload;
  static  EditText dateSelection;
    LinearLayout layoutSelectDate,layoutSelecttimeTo,layoutSelecttimeFrom,layoutselectSectionFrame,layoutSelectClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_ptm);
        headerBar();
        // Set before iniStuff wires the listeners, so context is ready before a time picker can be
        // opened.
        context = this;
        iniStuff();
    }

    private void iniStuff() {
        // Clears the class and section choices left in the session, so a new form starts blank
        // instead of showing an earlier selection when onResume runs.
        sessionManager = SessionManager.getInstance();
        sessionManager.setSECTION_ID_PTM("");
        sessionManager.setSECTION_NAME_PTM("");
        sessionManager.setCLASS_NAME_PTM("");
        sessionManager.setCLASS_ID_PTM("");
        selectClassFrame = (FrameLayout) findViewById(R.id.selectClassFrame);
        upload = (Button) findViewById(R.id.upload);
        classNameLayout = (TextInputLayout) findViewById(R.id.classNameLayout);
        dateLayout = (TextInputLayout) findViewById(R.id.dateLayout);
        titleLayout = (TextInputLayout) findViewById(R.id.titleLayout);
        sectionNameLayout = (TextInputLayout) findViewById(R.id.sectionNameLayout);
        descLayout = (TextInputLayout) findViewById(R.id.descLayout);
        timeToLayout = (TextInputLayout) findViewById(R.id.timeToLayout);
        timeTFromLayout = (TextInputLayout) findViewById(R.id.timeTFromLayout);
        layoutSelectClassName= (LinearLayout) findViewById(R.id.layoutSelectClassName);
        layoutSelectDate= (LinearLayout) findViewById(R.id.layoutSelectDate);
        layoutselectSectionFrame= (LinearLayout) findViewById(R.id.layoutselectSectionFrame);
        layoutSelecttimeTo= (LinearLayout) findViewById(R.id.layoutSelecttimeTo);
        layoutSelecttimeFrom= (LinearLayout) findViewById(R.id.layoutSelecttimeFrom);
        className= (EditText) findViewById(R.id.className);
        sectionName= (EditText) findViewById(R.id.sectionName);
        description = (EditText) findViewById(R.id.description);
        timeTo = (EditText) findViewById(R.id.timeTo);
        timeFrom = (EditText) findViewById(R.id.timeFrom);
        dateSelection = (EditText) findViewById(R.id.dateSelection);
        title = (EditText) findViewById(R.id.title);
        layoutSelectClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A section belongs to a class, so changing the class drops any section already
                // chosen before the class screen opens.
                sessionManager.setSECTION_ID_PTM("");
                sessionManager.setSECTION_NAME_PTM("");
                startActivity(new Intent(UploadPtm.this,AllClassSelectionPTM.class));
            }
        });
        layoutselectSectionFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section screen needs a class to filter by. Without one, only a toast is
                // shown.
                if(!className.getText().toString().trim().equals("")){
                    Intent intent=new Intent(UploadPtm.this,AllSectionPTM.class);
                    intent.putExtra("selected_classes",selectedClasses);
                    startActivity(intent);


                }else{
                    Toast.makeText(UploadPtm.this, R.string.SelectClass, Toast.LENGTH_SHORT).show();
                }

            }
        });
        layoutSelectDate.setOnClickListener(v -> {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });
        layoutSelecttimeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragmentTO();
                newFragment.show(getSupportFragmentManager(), "TimePicker");

            }
        });
        layoutSelecttimeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragmentFROM();
                newFragment.show(getSupportFragmentManager(), "TimePicker");

            }
        });
        // Checks the fields in a fixed order: title, description, date, start time, end time,
        // class, section. Only the first empty field gets an error, and every other layout's error
        // is switched off, so one message shows at a time.
        upload.setOnClickListener(v -> {

            String strTitle = title.getText().toString().trim();
            String strDescription = description.getText().toString().trim();
            String strDate = dateSelection.getText().toString().trim();
            String strTimeTo = timeTo.getText().toString().trim();
            String strTimeFrom = timeFrom.getText().toString().trim();
            if(strTitle.equals("")){
                descLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                timeToLayout.setErrorEnabled(false);
                timeTFromLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                titleLayout.setError(getString(R.string.Titlecannotempty));
            }else if(strDescription.equals("")){
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                timeToLayout.setErrorEnabled(false);
                timeTFromLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                descLayout.setError(getString(R.string.Descriptioncannotbeempty));
            }else if(strDate.equals("")){
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                timeToLayout.setErrorEnabled(false);
                timeTFromLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                dateLayout.setError(getString(R.string.Datecannotbeempty));
            }else if(strTimeFrom.equals("")){
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                timeToLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                timeTFromLayout.setError(getString(R.string.Timefromcannotbeempty));
            }else if(strTimeTo.equals("")){
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                timeTFromLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                timeToLayout.setError(getString(R.string.Timetocannotbeempty));
            }else if(className.getText().toString().equals("")){
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                timeToLayout.setErrorEnabled(false);
                timeTFromLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                classNameLayout.setError(getString(R.string.Classcannotbeempty));
            }else if(selectedSection.equals("")){
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                timeToLayout.setErrorEnabled(false);
                timeTFromLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setError(getString(R.string.select_student));
            }

            else {
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                timeToLayout.setErrorEnabled(false);
                timeTFromLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                // The position of each argument matters. doInBackground reads them by index, 0 to
                // 5, in this order.
                new AddNewPtmNotification().execute(selectedSection,strTitle,strDescription,strDate,strTimeFrom,strTimeTo);
            }

        });
    }

    @Override
    public void onResume() {
        // Runs at first start and again after returning from the class or section screens. It
        // copies whatever those screens stored in the session into the form.
        selectedClasses = sessionManager.getCLASS_ID_PTM();
        String strclassName = sessionManager.getCLASS_NAME_PTM();
        // Strips brackets and turns quotes into spaces, so a stored value such as ["A","B"] is
        // shown as  A , B .
        strclassName = strclassName.replace("[","");
        strclassName = strclassName.replace("]","");
        strclassName = strclassName.replace("\"", " ");
        className.setText(strclassName);
        selectedSection = sessionManager.getSECTION_ID_PTM();
        String strSection = sessionManager.getSECTION_NAME_PTM();
        strSection = strSection.replace("[","");
        strSection = strSection.replace("]","");
        strSection = strSection.replace("\"", " ");
        sectionName.setText(strSection);
        super.onResume();
    }

    private void headerBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Tints the back arrow white with SRC_ATOP before it becomes the home-as-up indicator.
        // setSupportActionBar must run first, or getSupportActionBar returns no bar to configure.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add PTM");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow closes this screen. The call still falls through to super
            // afterwards.
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the upload off the main thread. onPreExecute and onPostExecute run on the UI thread
     * around it, to show and hide the progress dialog and handle the reply.
     */
    private class AddNewPtmNotification extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is a field of this task instance, so each new task creates its own
            // dialog here.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadPtm.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();

            // Maps the execute arguments by position: index 0 is the selected section value (sent
            // as class_id), then title, remarks, date, time_from and time_to.
            RequestBody formBody = new FormEncodingBuilder()

                    .add("class_id",strings[0])
                    .add("title", strings[1])
                    .add("remarks", strings[2])
                    .add("date", strings[3])
                    .add("time_from", strings[4])
                    .add("time_to", strings[5])
                    .build();


            Request request = new Request.Builder()
                    .url("https://sites.portal.example/portal_school/webservices/index-teacher.php?act=SA_102")
                    .post(formBody)
                    .build();

            // If the call throws an IOException, response stays null and the method returns null.
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }

            // Null if there was no response or reading the body failed. onPostExecute treats null
            // as a connection problem.
            String jsonData = null;
            if (response != null) {
                try {
                    jsonData = response.body().string();
                } catch (Exception e) {
                }
            }

            return jsonData;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            sessionManager.setFileImage("");
            try {
                // Dismissal is wrapped so an error from it does not stop the reply from being
                // handled.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            // The reply is expected to be JSON. Its "data" text is always shown to the user,
            // whether the upload succeeded or not.
            if(result!=null){
                try {
                    JSONObject object=new JSONObject(result);
                    Toast.makeText(UploadPtm.this, object.getString("data"), Toast.LENGTH_LONG).show();
                    // Only the exact string "true" counts as success. Then the meeting list is
                    // marked for reload and this screen closes; otherwise the form stays open for
                    // another try.
                    if(object.getString("success").equals("true")){
                        NewParentMeeting.isRefresh=true;
                        UploadPtm.this.finish();

                    }
                } catch (JSONException e) {
                }
            } else {
                // Reached when doInBackground returned null, that is, when no request completed or
                // its body could not be read.
                Toast.makeText(UploadPtm.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Start-time picker. It opens at the current hour and minute and uses the device's 12- or
     * 24-hour setting.
     */
    public static class TimePickerFragmentFROM extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int mins = calendar.get(Calendar.MINUTE);

            TimePickerDialog tpd = new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, this, hours, mins, DateFormat.is24HourFormat(getActivity()));
            return tpd;
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Zero-pads both parts, so 7 and 5 become "07:05". This keeps the start time in HH:mm
            // form for the comparison in TimePickerFragmentTO.
            String hourString = String.format("%02d", hourOfDay);
            String minuteString = String.format("%02d", minute);
            timeFrom.setText(hourString + ":" + minuteString);
        }
    }

    /**
     * End-time picker. It opens like the start picker but checks its result against the start time
     * already entered.
     */
    public static class TimePickerFragmentTO extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int mins = calendar.get(Calendar.MINUTE);

            TimePickerDialog tpd = new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, this, hours, mins, DateFormat.is24HourFormat(getActivity()));
            return tpd;
        }

        // Accepts the end time only if a start time is set and the end time is later
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String startTime="";
            startTime = timeFrom.getText().toString();
            // Not zero-padded, so 9 and 5 give "9:5". The HH:mm parse still reads this as 09:05.
            String endTime = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
            // With no start time chosen, the pick is ignored and timeTo keeps its previous text.
            if(!startTime.equals("")){
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                    Date d1 = sdf.parse(startTime);
                    Date d2 = sdf.parse(endTime);
                    // Compares both times on the same default day, and only a strictly later end
                    // passes. A start of 09:30 with an end of 09:05 gives a negative difference,
                    // so the end field is cleared and a toast is shown. Equal times are also
                    // rejected.
                    if ((d2.getTime() - d1.getTime()) > 0) {
                        String hourString = String.format("%02d", hourOfDay);
                        String minuteString = String.format("%02d", minute);
                        timeTo.setText(hourString + ":" + minuteString);
                    } else {
                        timeTo.setText("");
                        Toast.makeText(UploadPtm.context, R.string.Timetoshouldbegreaterthantimefrom, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

            }
        }
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog=new DatePickerDialog(getActivity(), this, year, month, day);
            // Sets the earliest selectable date to one second before now. Today stays selectable
            // and earlier days are blocked.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, hence month+1, and day and month are not padded. Day 5
            // with month value 2 gives "5-3-" followed by the year, and this text is sent as the
            // date field.
            dateSelection.setText(String.valueOf(day)+"-"+String.valueOf(month+1)+"-"+String.valueOf(year));
        }
    }
}
