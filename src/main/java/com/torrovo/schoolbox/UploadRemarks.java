/*
 * Lets a teacher pick a class, section, subject and student, then post a free-text remark about
 * that student. Each picker row opens a separate selection screen. The picks come back through the
 * shared SessionManager singleton, which onResume copies into the fields and text boxes each time
 * this screen returns. The upload button checks the picks in a fixed order and shows one field
 * error at a time. It then hands the values to a background task that posts them as a form and
 * shows the server's message; a reply whose success value reads "true" sets RESULT_OK and closes
 * the screen.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.torrovo.temporary_selection.ClassSelection;
import com.torrovo.temporary_selection.SectionSelection;
import com.torrovo.temporary_selection.StudentSelection;
import com.torrovo.temporary_selection.SubjectSelection;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRemarks extends AppCompatActivity {

    LinearLayout layoutSelectClassName, layoutSelectSection, layoutSelectSubject, layoutSelectStudent;
    EditText className, sectionName, subject, description, student;
    TextInputLayout classNameLayout, sectionLayout, subjectLayout, studentLayout, descriptionLayout;

    @NonNull
    String fileImageString = "";
    /**
     * An empty string means "not picked yet". The picker guards and the upload checks test for it
     * with equals("").
     */
    @Nullable
    String selectedClassName = "", selectedClassID = "", selectedSection = "", selectedSectionID = "";
    @Nullable
    String selectedSubject = "", selectedSubjectID = "", selectedStudent = "", selectedStudentId = "";
    SessionManager sessionManager;
    Button upload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_remarks);
        headerBar();
        // Reset before iniStuff blanks the session copies. onResume runs after onCreate, so it
        // then reloads these same empty values from the session.
        selectedClassName = "";
        selectedClassID = "";
        selectedSection = "";
        selectedSectionID = "";
        selectedSubject = "";
        selectedSubjectID = "";
        selectedStudent = "";
        selectedStudentId = "";
        iniStuff();

    }

    private void iniStuff() {
        sessionManager = SessionManager.getInstance();

        upload = (Button) findViewById(R.id.upload);

        // Blanking the session picks keeps values left from an earlier use of the session out of
        // this screen, because onResume copies whatever the session holds into the fields.
        sessionManager.setClassId("");
        sessionManager.setClassName("");
        sessionManager.setSectionId("");
        sessionManager.setSectionName("");
        sessionManager.setSubjectName("");
        sessionManager.setSubjectId("");
        sessionManager.setStudentName("");
        sessionManager.setStudentId("");

        classNameLayout = (TextInputLayout) findViewById(R.id.classNameLayout);
        sectionLayout = (TextInputLayout) findViewById(R.id.sectionLayout);
        subjectLayout = (TextInputLayout) findViewById(R.id.subjectLayout);
        studentLayout = (TextInputLayout) findViewById(R.id.studentLayout);
        descriptionLayout = (TextInputLayout) findViewById(R.id.descriptionLayout);


        layoutSelectClassName = (LinearLayout) findViewById(R.id.layoutSelectClassName);
        layoutSelectSection = (LinearLayout) findViewById(R.id.layoutSelectSection);
        layoutSelectSubject = (LinearLayout) findViewById(R.id.layoutSelectSubject);
        layoutSelectStudent = (LinearLayout) findViewById(R.id.layoutSelectStudent);

        student = (EditText) findViewById(R.id.student);
        className = (EditText) findViewById(R.id.className);
        sectionName = (EditText) findViewById(R.id.sectionName);
        subject = (EditText) findViewById(R.id.subject);
        description = (EditText) findViewById(R.id.description);

        // Class is the first choice in the chain, so its picker opens with no precondition.
        layoutSelectClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UploadRemarks.this, ClassSelection.class);
                startActivity(i);
            }
        });

        // A section list depends on the class, so the class ID goes in the "ID" extra. Without a
        // class ID the user is told to pick a class first.
        layoutSelectSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedClassID.equals("")) {
                    Intent i = new Intent(UploadRemarks.this, SectionSelection.class);
                    i.putExtra("ID", selectedClassID);
                    startActivity(i);
                } else {
                    Toast.makeText(UploadRemarks.this, getString(R.string.SelectClass2), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Only the class ID is tested here. The section ID is sent in the "section" extra as it
        // stands, which may still be empty.
        layoutSelectSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedClassID.equals("")) {
                    Intent intent = new Intent(UploadRemarks.this, SubjectSelection.class);
                    intent.putExtra("ID", selectedClassID);
                    intent.putExtra("section", selectedSectionID);
                    startActivity(intent);
                } else {
                    Toast.makeText(UploadRemarks.this, getString(R.string.Selectsection), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same guard and extras as the subject picker, but this one opens the student picker.
        layoutSelectStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectedClassID.equals("")) {
                    Intent intent = new Intent(UploadRemarks.this, StudentSelection.class);
                    intent.putExtra("ID", selectedClassID);
                    intent.putExtra("section", selectedSectionID);
                    startActivity(intent);
                } else {
                    Toast.makeText(UploadRemarks.this, getString(R.string.Selectsection), Toast.LENGTH_LONG).show();
                }
            }


        });

        // The checks run in the order class ID, section ID, subject name, student name, remark
        // text, and stop at the first blank one. Each branch disables the errors on the other
        // layouts, so only the newest message stays visible.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String teacherId = sessionManager.getEmpId();
                // Trimmed, so a remark made only of spaces counts as blank.
                String remark = description.getText().toString().trim();
                if (selectedClassID.equals("")) {
                    classNameLayout.setErrorEnabled(false);
                    sectionLayout.setErrorEnabled(false);
                    subjectLayout.setErrorEnabled(false);
                    studentLayout.setErrorEnabled(false);
                    descriptionLayout.setErrorEnabled(false);
                    classNameLayout.setError(getString(R.string.SelectClass2));
                } else if (selectedSectionID.equals("")) {
                    classNameLayout.setErrorEnabled(false);
                    subjectLayout.setErrorEnabled(false);
                    studentLayout.setErrorEnabled(false);
                    descriptionLayout.setErrorEnabled(false);
                    sectionLayout.setError(getString(R.string.Selectsection));
                } else if (selectedSubject.equals("")) {
                    classNameLayout.setErrorEnabled(false);
                    sectionLayout.setErrorEnabled(false);
                    studentLayout.setErrorEnabled(false);
                    descriptionLayout.setErrorEnabled(false);
                    subjectLayout.setError(getString(R.string.Selectsubject));
                } else if (selectedStudent.equals("")) {
                    classNameLayout.setErrorEnabled(false);
                    sectionLayout.setErrorEnabled(false);
                    subjectLayout.setErrorEnabled(false);
                    descriptionLayout.setErrorEnabled(false);
                    studentLayout.setError(getString(R.string.select_student));
                } else if (remark.equals("")) {
                    classNameLayout.setErrorEnabled(false);
                    sectionLayout.setErrorEnabled(false);
                    subjectLayout.setErrorEnabled(false);
                    studentLayout.setErrorEnabled(false);
                    descriptionLayout.setError(getString(R.string.Description_msg));

                } else {
                    classNameLayout.setErrorEnabled(false);
                    sectionLayout.setErrorEnabled(false);
                    subjectLayout.setErrorEnabled(false);
                    studentLayout.setErrorEnabled(false);
                    descriptionLayout.setErrorEnabled(false);

                    // The order matters. The task reads these as arg[0] to arg[5] and maps them to
                    // section_id, class_id, subject_id, teacher_id, student_id and remark. For
                    // example, a blank section ID would fill section_id, but the earlier check
                    // stops that case.
                    new UploadHomeworkDetailJson().execute(selectedSectionID, selectedClassID, selectedSubjectID, teacherId, selectedStudentId, remark);

                }


            }

        });
    }


    /**
     * Runs after onCreate and again whenever a selection screen closes. It copies the session
     * picks into the fields the checks read and shows the names in the text boxes. The IDs are
     * held only in fields.
     */
    @Override
    public void onResume() {

        selectedClassName = sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection = sessionManager.getSectionName();
        selectedSectionID = sessionManager.getSectionId();
        selectedSubject = sessionManager.getSubjectName();
        selectedSubjectID = sessionManager.getSubjectId();
        selectedStudent = sessionManager.getStudentName();
        selectedStudentId = sessionManager.getStudentId();

        className.setText(selectedClassName);
        sectionName.setText(selectedSection);
        subject.setText(selectedSubject);
        student.setText(selectedStudent);

        super.onResume();
    }


    /**
     * Makes the toolbar the action bar and tints the stock back arrow white; SRC_ATOP keeps the
     * arrow's shape and only recolours it. Also enables the up button and sets the title.
     */
    private void headerBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Remarks");
    }


    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes this screen. The call still
     * falls through to the superclass.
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
     * Posts the remark off the main thread. onPreExecute and onPostExecute run on the main thread
     * before and after it, showing and hiding the progress dialog.
     */
    private class UploadHomeworkDetailJson extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog field belongs to this task instance, and each upload click builds a new
            // task, so the dialog is created here on first show.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadRemarks.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... arg) {

            // response stays null when the call throws IOException. That null becomes the null
            // result that onPostExecute reports as a connection problem.
            Response response = null;
            OkHttpClient client = new OkHttpClient();

            // Form fields are filled by position from the execute arguments. Passing fewer than
            // six values would throw ArrayIndexOutOfBoundsException.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("section_id", arg[0])
                    .add("class_id", arg[1])
                    .add("subject_id", arg[2])
                    .add("teacher_id", arg[3])
                    .add("student_id", arg[4])
                    .add("remark", arg[5])
                    .build();

            Request request = new Request.Builder()
                    .url("https://api.example/school/webservices/index-teacher.php?act=SA_09")
                    .post(formBody)
                    .build();

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            // Reading the body can also fail, and any exception here becomes a null result.
            try {
                if (response != null) {
                    return response.body().string();
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(@Nullable String data) {

            // Dismiss is wrapped so that a dialog already gone cannot crash the result handler.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            if (data != null) {

                try {
                    // The reply must be a JSON object with "message" and "success". The message is
                    // shown whatever the outcome. Only a success value that reads as the string
                    // "true" sets RESULT_OK and closes the screen; a JSON boolean true also reads
                    // that way through getString. A missing "message" or a non-JSON body is
                    // swallowed, leaving the screen open with no toast.
                    JSONObject object = new JSONObject(data);
                    Toast.makeText(UploadRemarks.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    String success = object.getString("success");
                    if (success.equals("true")) {
                        setResult(RESULT_OK);
                        finish();
                    }


                } catch (JSONException ignored) {
                }

            } else {
                // A null result means there was no response or the body could not be read.
                Toast.makeText(UploadRemarks.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }

        }
    }
}
