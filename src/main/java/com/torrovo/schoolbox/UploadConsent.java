/*
 * Lets a teacher pick a class and section, load that section's students as a checklist, enter a
 * title and description, optionally attach an image, and post the consent form to a web service.
 * The class and section pickers are separate activities that write their choices into
 * SessionManager, and onResume reads those choices back. When a section is set and no students are
 * loaded yet, onResume starts GetStudentList, which fills the shared students list that the
 * Student_List adapter draws. The select-all toggle and each row's checkbox flip a student's
 * status between "1" and "0". The upload button gathers the checked students, validates the fields
 * in order, then runs AddNewPtmNotification, which on success sets ConsentForm.isOk and closes the
 * screen.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialogWithoutTime;
import com.torrovo.help.ExpandableHeightGridView;
import com.torrovo.help.SessionManager;
import com.torrovo.modal.Student;
import com.torrovo.temporary_selection.AllClassSelectionPTM;
import com.torrovo.temporary_selection.AllSectionPTM;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadConsent extends AppCompatActivity {
    Button upload;
    EditText title, description, className, sectionName;
    TextInputLayout titleLayout, descLayout, classNameLayout, sectionNameLayout;
    LinearLayout layoutSelectClassName, layoutselectSectionFrame, selectall;
    ImageView studentStatus;
    FrameLayout selectClassFrame;
    ExpandableHeightGridView listView;
    SessionManager sessionManager;
    /**
     * selectedClasses stays null until onResume reads the class id from the session; an empty
     * selectedSection means no section is chosen, and the upload validation then stops with an
     * error.
     */
    String selectedClasses, selectedSection = "";
    /**
     * Base64 text of the attached image, filled by onResume; it is sent as image_upload and stays
     * "" when no file could be read.
     */
    String fileImageString = "";
    Student_List student_list;
    static Context context;
    /**
     * Static select-all state shared by every instance of this screen; GetStudentList also uses it
     * as the starting status of newly loaded students.
     */
    static String isSelected = "0";
    /**
     * The same list object is handed to every Student_List adapter, so status changes made here or
     * in a row appear after notifyDataSetChanged.
     */
    ArrayList<Student> students = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_consent);
        headerBar();
        context = this;
        iniStuff();

    }

    /**
     * Runs from onCreate before the first onResume, so the class, section and image values it
     * clears in the session are what onResume reads first; this keeps choices left in the session
     * by an earlier screen from prefilling the form.
     */
    private void iniStuff() {
        sessionManager = SessionManager.getInstance(this);
        sessionManager.setSECTION_ID_PTM("");
        sessionManager.setSECTION_NAME_PTM("");
        sessionManager.setCLASS_NAME_PTM("");
        sessionManager.setCLASS_ID_PTM("");
        sessionManager.setFileImage("");
        selectClassFrame = findViewById(R.id.selectClassFrame);
        upload = findViewById(R.id.upload);
        classNameLayout = findViewById(R.id.classNameLayout);
        titleLayout = findViewById(R.id.titleLayout);
        sectionNameLayout = findViewById(R.id.sectionNameLayout);
        descLayout = findViewById(R.id.descLayout);
        layoutSelectClassName = findViewById(R.id.layoutSelectClassName);
        layoutselectSectionFrame = findViewById(R.id.layoutselectSectionFrame);
        className = findViewById(R.id.className);
        sectionName = findViewById(R.id.sectionName);
        description = findViewById(R.id.description);
        listView = findViewById(R.id.listview);
        listView.setVisibility(View.VISIBLE);
        listView.setExpanded(true);
        selectall = findViewById(R.id.selectall);
        selectall.setVisibility(View.GONE);
        studentStatus = findViewById(R.id.studentStatus);
        title = findViewById(R.id.title);

        layoutSelectClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the class empties the student list and binds an empty adapter, and the
                // stored section is cleared so the following onResume shows no section and does
                // not reload students until a new section is picked.
                students.clear();
                selectall.setVisibility(View.GONE);
                student_list = new Student_List(UploadConsent.this, students);
                listView.setAdapter(student_list);
                student_list.notifyDataSetChanged();

                sessionManager.setSECTION_ID_PTM("");
                sessionManager.setSECTION_NAME_PTM("");
                startActivity(new Intent(UploadConsent.this, AllClassSelectionPTM.class));
            }
        });


        upload.setOnClickListener(v -> {
            JSONArray studentIDs = new JSONArray();
            JSONArray studentName = new JSONArray();

            // Only students with status "1" are gathered; with an empty list the loop body never
            // runs and the session's student id and name values are left as they were.
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).getStudentStatus().equals("1")) {
                    studentIDs.put(students.get(i).getStudentId());
                    studentName.put(students.get(i).getStudentName());
                }
                sessionManager.setStudentId("" + studentIDs);
                sessionManager.setStudentName("" + studentName);
            }
            String titleString = title.getText().toString().trim();
            String descriptionString = description.getText().toString().trim();
            // Checks run in the order title, description, class, section; only the first failing
            // field gets an error and the other three have theirs turned off. Having no student
            // checked does not block the upload, which then sends an empty array.
            if (titleString.equals("")) {
                descLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                titleLayout.setError(getString(R.string.Titlecannotempty));
            } else if (descriptionString.equals("")) {
                titleLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                descLayout.setError(getString(R.string.Descriptioncannotbeempty));
            } else if (className.getText().toString().equals("")) {
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                classNameLayout.setError(getString(R.string.Classcannotbeempty));
            } else if (selectedSection.equals("")) {
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                // A missing section is reported on the section field with the select_student
                // message.
                sectionNameLayout.setError(getString(R.string.select_student));
            } else {
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                // Concatenating with "" gives the array's JSON text, e.g. ids A12 and A15 become
                // ["A12","A15"].
                String student_id = "" + studentIDs;
                // The argument order is what doInBackground expects: params[0] to params[4] become
                // class_id, student_id, title, remarks and image_upload, so the section id is sent
                // under the class_id key.
                new AddNewPtmNotification().execute(selectedSection, student_id, titleString, descriptionString, fileImageString);
            }
        });

        layoutselectSectionFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the list lets the onResume that follows the section picker load
                // students again, because that load only runs while the list is empty.
                students.clear();
                if (!className.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(UploadConsent.this, AllSectionPTM.class);
                    intent.putExtra("selected_classes", selectedClasses);
                    startActivity(intent);
                } else {
                    Toast.makeText(UploadConsent.this, R.string.SelectClass, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button addImage = findViewById(R.id.addImage);
        addImage.setOnClickListener(v -> startActivity(new Intent(UploadConsent.this, SelectImage.class)));


        selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the shared isSelected flag, the header checkbox icon and every loaded
                // student's status together, then redraws the rows.
                if (isSelected.equals("0")) {
                    studentStatus.setImageResource(R.mipmap.checkbox_checked);
                    isSelected = "1";
                    for (int i = 0; i < students.size(); i++) {
                        students.get(i).setStudentStatus("1");
                    }
                } else {
                    studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
                    isSelected = "0";
                    for (int i = 0; i < students.size(); i++) {
                        students.get(i).setStudentStatus("0");
                    }
                }
                student_list.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        // Runs again after returning from each picker or the image screen, which is how their
        // session values reach this form.
        selectedClasses = sessionManager.getCLASS_ID_PTM();
        // The stored name is a JSON-style array; stripping brackets and turning quotes into spaces
        // makes ["5A","5B"] display as " 5A , 5B ". The section name on the next lines is shown
        // the same way.
        String selectedClass = sessionManager.getCLASS_NAME_PTM().replace("[", "").replace("]", "");
        className.setText(selectedClass.replace("\"", " "));
        selectedSection = sessionManager.getSECTION_ID_PTM();
        String sectionNames = sessionManager.getSECTION_NAME_PTM().replace("[", "").replace("]", "");
        sectionName.setText(sectionNames.replace("\"", " "));
        // The emptiness check keeps a return from the image screen from appending the same
        // students a second time.
        if (!selectedSection.equals("") && students.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            new GetStudentList().execute(selectedSection);

        }


        // Read the chosen image file and keep it Base64-encoded for the upload
        try {
            // An empty or unreadable path throws here and is caught below, leaving fileImageString
            // with its previous value.
            InputStream inputStream = new FileInputStream(sessionManager.getFileImage());
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                // Copies the file in 8192-byte chunks until read returns -1 at end of file.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Base64.DEFAULT breaks the output into lines, so the text sent to the server contains
            // newlines.
            fileImageString = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            inputStream.close();
        } catch (Exception ignored) {

        }

        super.onResume();
    }

    /**
     * Installs the toolbar as the action bar before calling getSupportActionBar, then tints the
     * back arrow white and sets the screen title.
     */
    private void headerBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Consent Form");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adapter that shows each student's name with a checkbox icon reflecting the status "1" or
     * "0"; it keeps a reference to the list it is given, not a copy.
     */
    public class Student_List extends BaseAdapter {
        Context context;
        ArrayList<Student> items;
        private LayoutInflater inflater = null;

        public Student_List(Context activity, ArrayList<Student> students) {

            context = activity;
            items = students;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row view is reused as is; a new one is inflated only when none is
            // offered.
            if (convertView == null)
                vi = inflater.inflate(R.layout.item_selected_student, null);

            TextView textView = vi.findViewById(R.id.selectedEmp);

            System.out.println("values are:" + items.get(i).getStudentId());
            ImageView studentStatus = vi.findViewById(R.id.checked);
            textView.setText(items.get(i).getStudentName());
            if (items.get(i).getStudentStatus().equals("1")) {
                studentStatus.setImageResource(R.mipmap.checkbox_checked);
            } else {
                studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
            }

            // The listener captures this call's position, and each getView sets a new one on the
            // reused view, so a tap toggles the student now shown in that row rather than one
            // shown there earlier.
            studentStatus.setOnClickListener(view -> {
                if (items.get(i).getStudentStatus().equals("1")) {
                    studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
                    items.get(i).setStudentStatus("0");
                } else {
                    studentStatus.setImageResource(R.mipmap.checkbox_checked);
                    items.get(i).setStudentStatus("1");
                }

                notifyDataSetChanged();
            });


            return vi;

        }


    }

    /**
     * Posts the consent form as URL-encoded fields to the SA_133 action and reports the server's
     * answer.
     */
    private class AddNewPtmNotification extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on first use and shown in either case, so it is up while the
            // request runs.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadConsent.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder().add("class_id", params[0])
                    .add("student_id", params[1])
                    .add("title", params[2])
                    .add("remarks", params[3])
                    .add("image_upload", params[4])
                    .build();
            Request request = new Request.Builder()
                    .url("https://portal.school.example/school/webservices/index-teacher.php?act=SA_133")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, so the task returns null and onPostExecute
                // shows the connection message.
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            if (response != null) {
                try {
                    // A failure while reading the body also leaves the result null.
                    responseString = response.body().string();
                } catch (Exception e) {
                }
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(@Nullable String s) {
            // The stored image path is cleared after every attempt, whether or not it succeeded;
            // the already encoded fileImageString is kept.
            sessionManager.setFileImage("");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            if (s != null) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The server's data text is shown whether or not the upload succeeded.
                    Toast.makeText(UploadConsent.this, jsonObject.getString("data"), Toast.LENGTH_LONG).show();
                    // Success is the string "true"; then ConsentForm.isOk is set, the screen
                    // closes and the stored student ids are cleared. A reply that is not JSON or
                    // lacks a key ends in the empty catch with no message shown.
                    if (jsonObject.getString("success").equals("true")) {
                        ConsentForm.isOk = true;
                        finish();
                        sessionManager.setStudentId("");
                    }
                } catch (JSONException e) {

                }
            } else {
                Toast.makeText(UploadConsent.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the students of the chosen section by posting its id as class_id to the SA_142
     * action.
     */
    private class GetStudentList extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadConsent.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder().add("class_id", params[0])
                    .build();
            Request request = new Request.Builder()
                    .url("https://portal.school.example/school/webservices/index-teacher.php?act=SA_142")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            if (response != null) {
                try {
                    responseString = response.body().string();
                } catch (Exception e) {
                }
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(@Nullable String s) {
            // This also clears the stored image path, so an image picked earlier will not be read
            // again by later onResume calls, though fileImageString keeps what was already read.
            sessionManager.setFileImage("");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            if (s != null) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success each entry maps admission_no to the id and name to the name, and
                    // new rows start with the current select-all state; e.g. with isSelected at
                    // "1" every loaded student begins checked. Other replies are ignored without a
                    // message.
                    if (jsonObject.getString("success").equals("true")) {
                        selectall.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject studentList = jsonArray.getJSONObject(i);
                            Student student = new Student();
                            student.setStudentId(studentList.getString("admission_no"));
                            student.setStudentName(studentList.getString("name"));
                            student.setStudentStatus(isSelected);
                            students.add(student);
                        }

                        // A fresh adapter is bound over the same list so the new rows are drawn
                        // and the row checkboxes work on those students.
                        student_list = new Student_List(UploadConsent.this, students);
                        listView.setAdapter(student_list);
                    }
                } catch (JSONException e) {

                }
            }
        }
    }
}
