/*
 * Collects a homework entry (class, section, subject, date, title, description and an optional
 * image) and posts it as a form to a web service. Class, section and subject are picked in
 * separate selection screens that store their choices in the shared SessionManager singleton, and
 * onResume reads them back, so choices reach this screen only through that shared state. The picks
 * must go in order, because the section screen needs a class ID and the subject screen needs a
 * section ID. The upload button checks the fields one by one, then runs an AsyncTask that posts
 * the form off the UI thread and, on a success reply, flags the homework list for refresh and
 * closes.
 */
package com.torrovo.schoolbox;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Base64;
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
import com.torrovo.help.CustomProgressDialogWithoutTime;
import com.torrovo.help.SessionManager;
import com.torrovo.new_style.NewHomework;
import com.torrovo.temporary_selection.ClassSelection;
import com.torrovo.temporary_selection.SectionSelection;
import com.torrovo.temporary_selection.SubjectSelection;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHomework extends AppCompatActivity {

    /**
     * Base64 text of the chosen image, sent as the file_path form field; it stays empty when no
     * image file could be read.
     */
    @Nullable
    String fileImageString = "";

    Button addImage, upload;
    EditText className, sectionName, subject;
    LinearLayout layoutSelectClassName, layoutSelectSection, layoutSelectSubject, layoutSelectDate;

    /**
     * Static so the static DatePickerFragment can write the picked date into it; it holds the view
     * of the most recently created instance of this activity.
     */
    static EditText dateSelection;

    /**
     * Local copies of the session's class, section and subject picks, refreshed in onResume; an
     * empty ID means that level has not been chosen yet.
     */
    @Nullable
    String selectedClassName = "", selectedClassID = "", selectedSection = "", selectedSectionID = "", selectedSubject = "", selectedSubjectID = "";
    EditText title, description;
    TextInputLayout classNameLayout, sectionLayout, subjectLayout, dateLayout, titleLayout, descriptionLayout;

    SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_homework);
        headerBar();
        // These start empty, and onResume then reloads them from the session, which iniStuff also
        // clears, so no pick from an earlier visit carries over.
        selectedClassName = "";
        selectedClassID = "";
        selectedSection = "";
        selectedSectionID = "";
        selectedSubject = "";
        selectedSubjectID = "";


        iniStuff();
    }

    private void iniStuff() {
        // The session picks and image path are reset before any selection screen runs, so values
        // from an earlier use of this screen are neither shown nor sent.
        sessionManager=SessionManager.getInstance();
        sessionManager.setClassId("");
        sessionManager.setClassName("");
        sessionManager.setSectionName("");
        sessionManager.setSectionId("");
        sessionManager.setSubjectId("");
        sessionManager.setSubjectName("");
        sessionManager.setFileImage("");

        addImage = (Button) findViewById(R.id.addImage);
        upload = (Button) findViewById(R.id.upload);

        classNameLayout = (TextInputLayout) findViewById(R.id.classNameLayout);
        sectionLayout = (TextInputLayout) findViewById(R.id.sectionLayout);
        subjectLayout = (TextInputLayout) findViewById(R.id.subjectLayout);
        dateLayout = (TextInputLayout) findViewById(R.id.dateLayout);
        titleLayout = (TextInputLayout) findViewById(R.id.titleLayout);
        descriptionLayout = (TextInputLayout) findViewById(R.id.descriptionLayout);

        layoutSelectClassName = (LinearLayout) findViewById(R.id.layoutSelectClassName);
        layoutSelectSection = (LinearLayout) findViewById(R.id.layoutSelectSection);
        layoutSelectSubject = (LinearLayout) findViewById(R.id.layoutSelectSubject);
        layoutSelectDate = (LinearLayout) findViewById(R.id.layoutSelectDate);

        className = (EditText) findViewById(R.id.className);
        sectionName = (EditText) findViewById(R.id.sectionName);
        subject = (EditText) findViewById(R.id.subject);
        dateSelection = (EditText) findViewById(R.id.dateSelection);
        title = (EditText) findViewById(R.id.title);
        description = (EditText) findViewById(R.id.description);

        // ClassSelection gets no extras; its pick reaches this screen only through the session
        // when onResume runs again.
        layoutSelectClassName.setOnClickListener(v -> startActivity(new Intent(UploadHomework.this, ClassSelection.class)));
        layoutSelectSection.setOnClickListener(v -> {
            // Sections depend on the class, so the class ID goes in the "ID" extra and the screen
            // will not open until a class is chosen.
            if (!selectedClassID.equals("")) {
                Intent intent = new Intent(UploadHomework.this, SectionSelection.class);
                intent.putExtra("ID", selectedClassID);
                startActivity(intent);

            } else {
                Toast.makeText(UploadHomework.this, "Select slass", Toast.LENGTH_LONG).show();
            }

        });
        layoutSelectSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject selection needs both the class ID and the section ID as extras, and it
                // opens only after a section has been picked.
                if (!selectedSectionID.equals("")) {
                    Intent intent1 = new Intent(UploadHomework.this, SubjectSelection.class);
                    intent1.putExtra("ID", selectedClassID);
                    intent1.putExtra("section", selectedSectionID);
                    startActivity(intent1);
                } else {
                    Toast.makeText(UploadHomework.this, "Select section", Toast.LENGTH_LONG).show();
                }
            }
        });

        layoutSelectDate.setOnClickListener(v -> {
            // The fragment's onDateSet writes the picked date straight into dateSelection.
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });

        upload.setOnClickListener(v -> {
            // Fields are checked in the order class, section, subject, date, title, description.
            // The first empty one gets an error and every other layout has its error turned off,
            // so at most one error shows at a time.
            String teacherId;
            String selectedDate, titleString, homework_desc;
            teacherId = sessionManager.getEmpId();
            selectedDate = dateSelection.getText().toString();
            // Title and description are trimmed, so input made only of spaces counts as empty; the
            // date text is not trimmed.
            titleString = title.getText().toString().trim();
            homework_desc = description.getText().toString().trim();
            if (selectedClassID.equals("")) {
                descriptionLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                subjectLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
                classNameLayout.setError(getString(R.string.SelectClass2));
            } else if (selectedSectionID.equals("")) {
                classNameLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                subjectLayout.setErrorEnabled(false);
                sectionLayout.setError(getString(R.string.Selectsection));
            } else if (selectedSubjectID.equals("")) {
                classNameLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
                subjectLayout.setError(getString(R.string.Selectsubject));
            } else if (selectedDate.equals("")) {
                classNameLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                subjectLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
                dateLayout.setError(getString(R.string.Selectdate));
            } else if (titleString.equals("")) {
                classNameLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                subjectLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
                titleLayout.setError(getString(R.string.Titlecannotempty));
            } else if (homework_desc.equals("")) {
                descriptionLayout.setError(getString(R.string.Description_msg));
                classNameLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                subjectLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
            } else {
                classNameLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                subjectLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
                UploadHomeworkDetailJson uploadHomeworkDetailJson = new UploadHomeworkDetailJson();
                // The argument order must match the params indexes read in doInBackground: 0
                // section, 1 class, 2 subject, 3 teacher, 4 date, 5 title, 6 description, 7
                // status, 8 image. A new task is built on each click because an AsyncTask instance
                // can run only once.
                uploadHomeworkDetailJson.execute(selectedSectionID, selectedClassID, selectedSubjectID, teacherId, selectedDate, titleString, homework_desc, "1", fileImageString);
            }

        });

        // The image path from SelectImage is read back in onResume from the session's file image
        // value.
        addImage.setOnClickListener(v -> {
            Intent intent = new Intent(UploadHomework.this, SelectImage.class);
            startActivity(intent);
        });

    }

    @Override
    public void onResume() {

        // Runs after onCreate and each time a selection screen returns, picking up whatever that
        // screen stored in the session.
        selectedClassName = sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection = sessionManager.getSectionName();
        selectedSectionID = sessionManager.getSectionId();

        selectedSubject = sessionManager.getSubjectName();
        selectedSubjectID = sessionManager.getSubjectId();

        className.setText(selectedClassName);

        sectionName.setText(selectedSection);
        subject.setText(selectedSubject);

        try {
            // An empty or missing path makes the FileInputStream constructor throw, and the outer
            // catch swallows it, leaving fileImageString unchanged.
            InputStream inputStream = new FileInputStream(sessionManager.getFileImage());
            // The file is copied in chunks of up to 8192 bytes; for example, a 20000-byte file can
            // take reads of 8192, 8192 and 3616 bytes before read returns -1.
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // A read error stops the copy, but the bytes gathered so far are still encoded.
            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Base64.DEFAULT inserts line breaks into the output.
            fileImageString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            inputStream.close();
        } catch (Exception ignored) {

        }

        super.onResume();
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // SRC_ATOP recolours the back arrow's opaque pixels white so it shows on the toolbar.
        Drawable upArrow = ContextCompat.getDrawable(UploadHomework.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(UploadHomework.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Homework");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow only closes this screen, returning to the one that launched it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the form on a background thread, while onPreExecute and onPostExecute run on the UI
     * thread to show and dismiss the progress dialog. The response field is set in doInBackground
     * and read in onPostExecute.
     */
    private class UploadHomeworkDetailJson extends AsyncTask<String, String, String> {
        Response response = null;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each upload uses a new task whose progressDialog starts null, so this first branch
            // is the one taken.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadHomework.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            // Returns null when the call throws IOException or the body can't be read;
            // onPostExecute decides success from the response field, not from this value.
            String jsonData = null;
            String url;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("section_id", params[0])
                    .add("class_id", params[1])
                    .add("subject_id", params[2])
                    .add("teacher_id", params[3])
                    .add("date", params[4])
                    .add("title", params[5])
                    .add("homework_desc", params[6])
                    .add("status", params[7])
                    .add("file_path", params[8])
                    .build();
            url = "https://api.homework.example/portal/webservices/index-teacher.php?act=SA_06";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            try {
                // execute blocks this background thread until the server replies or the call
                // fails.
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            try {
                if (response != null) {
                    jsonData = response.body().string();
                }
            } catch (Exception ignored) {
            }

            return jsonData;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            progressDialog.dismiss();
            // A missing response or any status other than 200 shows the network error dialog,
            // which closes the activity when OK is pressed.
            if (response != null && response.code() == 200) {
                // The stored image path is cleared once the server answers 200, whether or not the
                // reply reports success.
                sessionManager.setFileImage("");
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The "data" message is shown for every 200 reply that parses, and only a
                        // "success" value equal to the string "true" refreshes the list and closes
                        // the screen. A reply missing either key throws JSONException, which is
                        // ignored, and the screen stays open.
                        Toast.makeText(UploadHomework.this, jsonObject.getString("data"), Toast.LENGTH_LONG).show();
                        if (jsonObject.getString("success").equals("true")) {
                            NewHomework.isRefresh = true;
                            finish();
                        }
                    } catch (JSONException ignored) {
                    }
                }

            } else {
                noNetworkDialog();
            }
        }
    }

    /**
     * Fragments must be public static classes for the framework to recreate them; this one reaches
     * the activity's view only through the static dateSelection.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog mDatePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The latest selectable date is the current moment, so no future date can be picked.
            mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            return mDatePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Calendar months count from 0, hence month + 1; day 5 with month index 2 becomes
            // "5-3-" followed by the year, with no zero padding.
            dateSelection.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
        }
    }

    /**
     * The dialog can't be cancelled, so the user must press OK, which dismisses it and finishes
     * the activity.
     */
    private void noNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadHomework.this);
        builder.setTitle("Network error")
                .setMessage("Your Connection to the wireless and mobile network is turned off.Restore your connection and try again. ")
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        // show alert
        AlertDialog alertDialog = builder.create();
        // A dialog that has just been created is not showing yet, so this check passes and the
        // dialog is shown.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
