/*
 * Marks today's attendance for one class and section. The class and section are chosen on separate
 * picker screens, which leave their ids and names in SessionManager. onResume shows those names
 * and, whenever the section id differs from the last one loaded, runs GetStudentList to refill the
 * list. Every loaded student starts as present, and a tap on a row flips that student between
 * present and absent. Upload splits the list into two JSON arrays of admission numbers and posts
 * them with the class, section, teacher id and the creation date through UploadMarks. A successful
 * reply closes the screen. HomeworkClass objects are reused as rows: the name is kept in
 * className, the admission number in classId, and "1" or "0" in studentStatus.
 */
package com.torrovo.schoolbox;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.modal.HomeworkClass;
import com.torrovo.temporary_selection.ClassSelectionClassTeacher;
import com.torrovo.temporary_selection.SectionSelectionClassTeacher;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name UploadAttendance lets staff mark today's attendance of a class
and section: every student starts present, a tap on a row marks the student absent (or present
again), and Upload sends the marks

*/
public class UploadAttendance extends AppCompatActivity {

    SessionManager sessionManager;
    /**
     * Each entry holds the full name in className, the admission number in classId, and "1" for
     * present or "0" for absent in studentStatus.
     */
    ArrayList<HomeworkClass> students = new ArrayList<>();
    /**
     * The adapter reads students directly, so every change to the list is followed by
     * notifyDataSetChanged.
     */
    StudentAdaptor adaptor;
    EditText className, sectionName;
    TextInputLayout classNameLayout, sectionLayout;
    TextView empty;
    /**
     * The section whose students were last requested; it starts as "" so the first real section
     * chosen triggers a load.
     */
    String loadedSectionId = "";
    /**
     * Captured once when the screen is created; the date shown and the date sent both come from
     * this value, even if the screen stays open past midnight.
     */
    Date today = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_attendance);
        headerBar();
        sessionManager = SessionManager.getInstance();

        TextView date = (TextView) findViewById(R.id.date);
        // Shown as day-month-year, for example 05-03-2024, while UploadMarks sends year-month-day.
        date.setText("Date : " + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(today));
        className = (EditText) findViewById(R.id.className);
        sectionName = (EditText) findViewById(R.id.sectionName);
        classNameLayout = (TextInputLayout) findViewById(R.id.classNameLayout);
        sectionLayout = (TextInputLayout) findViewById(R.id.sectionLayout);
        empty = (TextView) findViewById(R.id.empty);

        ListView listView = (ListView) findViewById(R.id.listView);
        adaptor = new StudentAdaptor();
        listView.setAdapter(adaptor);
        // The empty view appears while students is empty, and its text is replaced by load errors.
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeworkClass student = students.get(position);
                // A row's status toggles between "1" and "0"; any value other than "1" becomes
                // "1".
                student.setStudentStatus(student.getStudentStatus().equals("1") ? "0" : "1");
                adaptor.notifyDataSetChanged();
            }
        });

        LinearLayout layoutSelectClassName = (LinearLayout) findViewById(R.id.layoutSelectClassName);
        layoutSelectClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen class comes back through the session and is read in onResume.
                startActivity(new Intent(UploadAttendance.this, ClassSelectionClassTeacher.class));
            }
        });
        LinearLayout layoutSelectSection = (LinearLayout) findViewById(R.id.layoutSelectSection);
        layoutSelectSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A section can only be picked after a class; the class id goes to the picker as
                // the "ID" extra.
                if (!sessionManager.getClassId().equals("")) {
                    Intent intent = new Intent(UploadAttendance.this, SectionSelectionClassTeacher.class);
                    intent.putExtra("ID", sessionManager.getClassId());
                    startActivity(intent);
                } else {
                    classNameLayout.setError(getString(R.string.SelectClass2));
                }
            }
        });

        Button upload = (Button) findViewById(R.id.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class is checked first, then the section together with a non-empty list, so
                // an empty list is reported as a section error.
                if (sessionManager.getClassId().equals("")) {
                    classNameLayout.setError(getString(R.string.SelectClass2));
                } else if (sessionManager.getSectionId().equals("") || students.isEmpty()) {
                    // The class error is cleared so that only the section error remains visible.
                    classNameLayout.setErrorEnabled(false);
                    sectionLayout.setError(getString(R.string.Selectsection));
                } else {
                    JSONArray present = new JSONArray();
                    JSONArray absent = new JSONArray();
                    // Each student goes into exactly one array by status; for example A "1", B
                    // "0", C "1" gives present ["A","C"] and absent ["B"], using admission
                    // numbers.
                    for (int i = 0; i < students.size(); i++) {
                        if (students.get(i).getStudentStatus().equals("1")) {
                            present.put(students.get(i).getClassId());
                        } else {
                            absent.put(students.get(i).getClassId());
                        }
                    }
                    // Both arrays are sent as JSON text through string concatenation.
                    new UploadMarks().execute(sessionManager.getClassId(), sessionManager.getSectionId(),
                            "" + present, "" + absent);
                }
            }
        });
    }

    // Shows the class and section picked; a new section loads its students
    @Override
    protected void onResume() {
        super.onResume();
        className.setText(sessionManager.getClassName());
        sectionName.setText(sessionManager.getSectionName());
        // The list loads only for a set section that differs from the one already loaded, so
        // returning from another screen with the same section keeps the marks already toggled.
        if (!sessionManager.getSectionId().equals("") && !sessionManager.getSectionId().equals(loadedSectionId)) {
            // The id is recorded before the request, so a failed load is not retried on resume
            // until another section is chosen.
            loadedSectionId = sessionManager.getSectionId();
            new GetStudentList().execute(sessionManager.getClassId(), loadedSectionId);
        }
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(UploadAttendance.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(UploadAttendance.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Mark Attendance");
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

    private class StudentAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            return students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(UploadAttendance.this).inflate(R.layout.item_add_activities, parent, false);
            }
            HomeworkClass student = students.get(position);
            ((TextView) convertView.findViewById(R.id.studentName)).setText(student.getClassName());
            ((TextView) convertView.findViewById(R.id.studentId)).setText(student.getClassId());
            ((ImageView) convertView.findViewById(R.id.studentStatus)).setImageResource(student.getStudentStatus().equals("1")
                    ? R.mipmap.checkbox_checked : R.mipmap.checkbox_unchecked);
            return convertView;
        }
    }

    private class GetStudentList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The previous section's rows are cleared before the request so they do not show while
            // the new list loads.
            students.clear();
            adaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;
            RequestBody formBody = new FormEncodingBuilder()
                    .add("classid", args[0])
                    .add("sectionid", args[1])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/portal/webservices/index-teacher.php?act=SA_94")
                    .post(formBody)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                result = response.body().string();
            } catch (IOException ignored) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            // Null means the call threw IOException; the message goes into the empty view, which
            // is visible because the list was cleared.
            if (data == null) {
                empty.setText("Unable to reach the server");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Compared as text; org.json's getString also returns "true" for a JSON boolean
                // true.
                if (jsonObject.getString("success").equals("true")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        HomeworkClass student = new HomeworkClass();
                        // The first and last names are joined into the row's name, and the
                        // admission number becomes the id that is later sent in present or absent.
                        student.setClassName(object.getString("first_name") + " " + object.getString("last_name"));
                        student.setClassId(object.getString("admission_no"));
                        // Every student starts as present, so only absentees need a tap.
                        student.setStudentStatus("1");
                        students.add(student);
                    }
                } else {
                    // The server's "data" text explains the failure in the empty view.
                    empty.setText(jsonObject.getString("data"));
                }
                adaptor.notifyDataSetChanged();
            } catch (JSONException ignored) {
            }
        }
    }

    private class UploadMarks extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(UploadAttendance.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;
            RequestBody formBody = new FormEncodingBuilder()
                    .add("class_id", args[0])
                    .add("section_id", args[1])
                    .add("teacher_id", sessionManager.getEmpId())
                    .add("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today))
                    .add("present", args[2])
                    .add("absent", args[3])
                    .build();
            Request request = new Request.Builder()
                    .url("https://portal.example/school_app/webservices/index-teacher.php?act=SA_170")
                    .post(formBody)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                // On IOException result stays null, and onPostExecute shows a connection message.
                result = response.body().string();
            } catch (IOException ignored) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            // The dialog is dismissed before the result is handled, so it closes on every outcome.
            progressDialog.dismiss();
            if (data == null) {
                Toast.makeText(UploadAttendance.this, "Unable to reach the server", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The server's message is shown on success and failure alike.
                Toast.makeText(UploadAttendance.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                if (jsonObject.getBoolean("success")) {
                    // The screen closes only on success; on failure the marks stay in place for
                    // another Upload.
                    finish();
                }
            } catch (JSONException ignored) {
            }
        }
    }
}
