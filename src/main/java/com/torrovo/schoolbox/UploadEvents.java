/*
 * Collects an event's title, description, fee, date range, class, section, chosen students and an
 * optional image, then posts them as a form to a web service. Class, section and image are picked
 * in other activities that share values through SessionManager; onResume reads those session
 * values back into the form, loads the section's students when none are shown, and Base64-encodes
 * the image file. The upload button checks the fields in a fixed order and only then starts
 * AddNewPtmNotification, which finishes the screen on success. The date pickers are static
 * fragments that write straight into static EditText fields.
 */
package com.torrovo.schoolbox;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.torrovo.temporary_selection.AllClassSelectionClassTeacher;
import com.torrovo.temporary_selection.AllClassSelectionPTM;
import com.torrovo.temporary_selection.AllSectionPTM;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadEvents extends AppCompatActivity {

    Student_List student_list;
    SessionManager sessionManager;
    String selectedSection="";
    /**
     * Static so the static date picker fragments can write into them; iniStuff rebinds them to
     * this instance's views on every creation.
     */
    static EditText dateSelectionFrom,dateSelectionTo;
    EditText sectionName;
    TextInputLayout dateLayoutTo,dateLayoutFrom,classNameLayout,titleLayout,sectionNameLayout,descLayout,feeLayout;
    LinearLayout layoutSelectClassName,layoutSelectDateFrom,layoutSelectDateTo,layoutselectSectionFrame,selectall;
    /**
     * Shared select-all flag, "1" or "0". It also sets the starting status of every student that
     * GetStudentList loads, so new students arrive checked while select-all is on.
     */
    static String isSelected="0";
    /**
     * Base64 text of the picked image, filled in onResume and sent as the image_upload field; it
     * stays empty until an image file is read.
     */
    String fileImageString="";
    Button upload;
    EditText className,fee;
    ImageView studentStatus;
    ExpandableHeightGridView listView;
    FrameLayout selectClassFrame;
    /**
     * Class ids read from the session in onResume and handed to the section picker as the
     * "selected_classes" extra.
     */
    String selectedClasses;
    EditText description,title;
    static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_events);
        headerBar();
        context = this;
        iniStuff();
    }

    /**
     * Runs from onCreate, so it always runs before the first onResume. Blanking the class,
     * section, student and image keys here stops a selection left from an earlier screen from
     * being read back into this form.
     */
    private void iniStuff() {
        sessionManager= SessionManager.getInstance(UploadEvents.this);
        sessionManager.setSECTION_ID_PTM("");
        sessionManager.setSECTION_NAME_PTM("");
        sessionManager.setCLASS_NAME_PTM("");
        sessionManager.setCLASS_ID_PTM("");
        sessionManager.setStudentId("");
        sessionManager.setFileImage("");
        selectClassFrame=(FrameLayout)findViewById(R.id.selectClassFrame);
        upload=(Button)findViewById(R.id.upload);
        dateLayoutFrom= (TextInputLayout) findViewById(R.id.dateLayoutFrom);
        dateLayoutTo= (TextInputLayout) findViewById(R.id.dateLayoutTo);
        titleLayout= (TextInputLayout) findViewById(R.id.titleLayout);
        sectionNameLayout=(TextInputLayout) findViewById(R.id.sectionNameLayout);
        descLayout=(TextInputLayout)findViewById(R.id.descLayout);
        feeLayout=(TextInputLayout)findViewById(R.id.feeLayout);
        layoutSelectClassName=(LinearLayout) findViewById(R.id.layoutSelectClassName);
        layoutSelectDateFrom=(LinearLayout) findViewById(R.id.layoutSelectDateFrom);
        layoutSelectDateTo=(LinearLayout) findViewById(R.id.layoutSelectDateTo);
        layoutselectSectionFrame=(LinearLayout) findViewById(R.id.layoutselectSectionFrame);
        className=(EditText) findViewById(R.id.className);
        fee=(EditText) findViewById(R.id.fee);
        sectionName=(EditText) findViewById(R.id.sectionName);
        description=(EditText) findViewById(R.id.description);
        dateSelectionFrom=(EditText) findViewById(R.id.dateSelectionFrom);
        dateSelectionTo=(EditText) findViewById(R.id.dateSelectionTo);
        selectall=(LinearLayout)findViewById(R.id.selectall);
        // Hidden until GetStudentList gets a successful response; that is where it is made visible
        // again.
        selectall.setVisibility(View.GONE);
        studentStatus=(ImageView)findViewById(R.id.studentStatus);
        classNameLayout= (TextInputLayout) findViewById(R.id.classNameLayout);
        listView=(ExpandableHeightGridView) findViewById(R.id.listview);
        listView.setExpanded(true);
        listView.setVisibility(View.VISIBLE);
        title=(EditText) findViewById(R.id.title);
        layoutSelectClassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new class makes the section and the student picks invalid. The list is
                // emptied, the session's student and section keys are blanked, and a new adapter
                // on the empty list clears the grid. With the section id blank, onResume will not
                // fetch students for the old section.
                students.clear();
                sessionManager.setStudentId("");
                sessionManager.setStudentName("");
                selectall.setVisibility(View.GONE);
                sessionManager.setSECTION_ID_PTM("");
                sessionManager.setSECTION_NAME_PTM("");
                students.clear();
                student_list=new Student_List(UploadEvents.this,students);
                listView.setAdapter(student_list);
                student_list.notifyDataSetChanged();
                // User type code "4" opens a different class picker. In either case, onResume
                // reads the class keys from the session when the picker returns.
                if(sessionManager.getUserTypeCode().equals("4"))
                {
                    Intent intent=new Intent(UploadEvents.this,AllClassSelectionClassTeacher.class);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(UploadEvents.this,AllClassSelectionPTM.class);
                    startActivity(intent);
                }

            }
        });

        // Each fragment writes its result into its own static field, so both can use the same
        // "datePicker" tag.
        layoutSelectDateFrom.setOnClickListener(v -> {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });
        layoutSelectDateTo.setOnClickListener(v -> {
            DialogFragment newFragment = new DatePickerFragmentTo();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });
        upload.setOnClickListener(v -> {
            // Gathers the students whose status is "1" into two parallel JSON arrays of ids and
            // names, for example ids ["A12","A15"] when two rows are checked.
            JSONArray studentIDs = new JSONArray();
            JSONArray studentName = new JSONArray();
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).getStudentStatus().equals("1")) {
                    studentIDs.put(students.get(i).getStudentId());
                    studentName.put(students.get(i).getStudentName());
                }
                // Because this runs inside the loop, the session value is rewritten after each
                // student; the last pass holds every checked id. With an empty list nothing is
                // written, and the session keeps the blank value set when the class or section was
                // chosen.
                sessionManager.setStudentId(studentIDs + "");
                sessionManager.setStudentName(studentName + "");
            }

            String titleString=title.getText().toString().trim();
            String descriptionString=description.getText().toString().trim();
            String dateSelectionStringFrom=dateSelectionFrom.getText().toString().trim();
            String dateSelectionStringto=dateSelectionTo.getText().toString().trim();
            String feeString=fee.getText().toString().trim();

            // Only one field is reported per click, in this order: title, description, fee, from
            // date, to date, class, section. The first empty one gets its error text and the other
            // layouts have their errors turned off. Example: title and description filled, fee
            // empty, so only feeLayout shows EnterFee.
            if(titleString.equals(""))
            {
                descLayout.setErrorEnabled(false);
                dateLayoutFrom.setErrorEnabled(false);
                dateLayoutTo.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                feeLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                titleLayout.setError(getString(R.string.Titlecannotempty));
            }else if(descriptionString.equals("")){
                titleLayout.setErrorEnabled(false);
                dateLayoutFrom.setErrorEnabled(false);
                dateLayoutTo.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                feeLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                descLayout.setError(getString(R.string.Descriptioncannotbeempty));
            }else if(feeString.equals("")){
                titleLayout.setErrorEnabled(false);
                dateLayoutFrom.setErrorEnabled(false);
                dateLayoutTo.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                feeLayout.setError(getString(R.string.EnterFee));
            }else if(dateSelectionStringFrom.equals("")){
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                feeLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                dateLayoutFrom.setError("From date cannot be empty");
            }else if(dateSelectionStringto.equals("")){
                dateLayoutFrom.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                feeLayout.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                dateLayoutTo.setError("To date cannot be empty");
            }else if(className.getText().toString().equals(""))
            {
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayoutFrom.setErrorEnabled(false);
                feeLayout.setErrorEnabled(false);
                dateLayoutTo.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                classNameLayout.setError(getString(R.string.Classcannotbeempty));
            }else if(selectedSection.equals("")){
                feeLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayoutFrom.setErrorEnabled(false);
                dateLayoutTo.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setError(getString(R.string.select_student));
            }else{
                feeLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                descLayout.setErrorEnabled(false);
                dateLayoutFrom.setErrorEnabled(false);
                dateLayoutTo.setErrorEnabled(false);
                classNameLayout.setErrorEnabled(false);
                sectionNameLayout.setErrorEnabled(false);
                String student_id = sessionManager.getStudentId();
                new AddNewPtmNotification().execute(selectedSection,student_id,titleString,descriptionString,dateSelectionStringFrom,dateSelectionStringto,feeString,fileImageString);
            }
        });
        // A section can only be picked once a class shows. Emptying the student list here means
        // onResume will fetch students again for whatever section comes back.
        layoutselectSectionFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                students.clear();
                sessionManager.setStudentId("");
                sessionManager.setStudentName("");
                    if (!className.getText().toString().trim().equals("")) {
                        Intent intent = new Intent(UploadEvents.this, AllSectionPTM.class);
                        intent.putExtra("selected_classes", selectedClasses);
                        startActivity(intent);
                    } else {
                        Toast.makeText(UploadEvents.this, R.string.SelectClass, Toast.LENGTH_SHORT).show();
                    }


            }
        });
        // Flips the global flag and applies it to every loaded student. Ticking a single row never
        // changes isSelected or this header checkbox.
        selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSelected.equals("0"))
                {
                    studentStatus.setImageResource(R.mipmap.checkbox_checked);
                    isSelected="1";
                    for (int i = 0; i < students.size(); i++) {
                        students.get(i).setStudentStatus("1");
                    }
                }else {
                    studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
                    isSelected="0";
                    for (int i = 0; i < students.size(); i++) {
                        students.get(i).setStudentStatus("0");
                    }
                }
                student_list.notifyDataSetChanged();

            }
        });
        // onResume reads the image path from the session's file image key when this screen returns
        // to the front.
        Button addImage=(Button)findViewById(R.id.addImage);
        addImage.setOnClickListener(v -> {
            Intent intent=new Intent(UploadEvents.this,SelectImage.class);
            startActivity(intent);
        });
    }

    /**
     * Runs after onCreate and again each time a picker activity closes, copying the session's
     * selection into the form.
     */
    @Override
    public void onResume() {
        selectedClasses =sessionManager.getCLASS_ID_PTM();
        String selectedClass=sessionManager.getCLASS_NAME_PTM();
        // Class names are stored as JSON array text. Removing the brackets and turning quotes into
        // spaces gives the display text; for example ["V","VI"] becomes " V , VI ".
        selectedClass=selectedClass.replace("[","").replace("]","");
        className.setText(selectedClass.replace("\"", " "));
        selectedSection=sessionManager.getSECTION_ID_PTM();
        String sectionNames=sessionManager.getSECTION_NAME_PTM();
        sectionNames=sectionNames.replace("[","").replace("]","");
        sectionName.setText(sectionNames.replace("\"", " "));
        // Fetching only when a section is set and the list is empty keeps a return from the image
        // picker from appending the same students again, since GetStudentList adds to the list.
        if (!selectedSection.equals("") && students.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            new GetStudentList().execute(selectedSection);
        }
        // Reads the whole file into memory in 8 KB chunks, then encodes it with Base64.DEFAULT,
        // which breaks the output into lines. If the file cannot be opened, the exception is
        // swallowed and fileImageString keeps its earlier value.
        try {
            InputStream inputStream = new FileInputStream(sessionManager.getFileImage());
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] encodeByte = output.toByteArray();
            fileImageString = Base64.encodeToString(encodeByte, Base64.DEFAULT);
            inputStream.close();
        } catch (Exception ex) {

        }
        super.onResume();
    }
    ArrayList<HashMap<String,String>> studentlist=new ArrayList<>();
    /**
     * The one list behind the grid. GetStudentList adds to it, rows and select-all change each
     * student's status, and the upload handler reads the checked ones.
     */
    ArrayList<Student> students=new ArrayList<>();

    /**
     * Sets the toolbar as the action bar with a white-tinted back arrow and the "Add Event" title.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Event");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes this screen; the call still passes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows each student's name with a checkbox. It keeps the list it is given rather than a copy,
     * so status changes made here are what the upload handler later reads.
     */
    public class Student_List extends BaseAdapter {
        Context context;
        ArrayList<Student> items;
        private LayoutInflater inflater = null;
        public Student_List(Context context, ArrayList<Student> students) {
            this.context = context;
            this.items = students;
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
            // The position is the id; no stable ids are used.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when there is one and inflates a new row only when none is
            // passed in.
            View vi = view;
            if (view == null)
                vi = inflater.inflate(R.layout.item_selected_student, null);
            TextView textView = (TextView) vi.findViewById(R.id.selectedEmp);
            System.out.println("values are:"+items.get(i).getStudentId());
            ImageView studentStatus = (ImageView)vi.findViewById(R.id.checked);
            textView.setText(items.get(i).getStudentName());
            if (items.get(i).getStudentStatus().equals("1")) {
                studentStatus.setImageResource(R.mipmap.checkbox_checked);
            } else {
                studentStatus.setImageResource(R.mipmap.checkbox_unchecked);
            }
            // A new listener is set on every bind and captures this position. A tap flips the item
            // between "1" and "0", swaps the image and redraws the grid.
            studentStatus.setOnClickListener(view1 -> {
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
     * Posts the chosen section id under the key class_id and turns the response into Student rows.
     */
    private class GetStudentList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each execute uses a new task instance, so the dialog starts null and is created
            // here; the else branch only runs for a reused instance.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadEvents.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("class_id", params[0])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/portal/webservices/index-teacher.php?act=SA_142")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            // Stays null when the call or the body read fails, and onPostExecute then only closes
            // the dialog.
            String result = null;
            if (response != null) {
                try {
                    result = response.body().string();
                } catch (Exception ex) {

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            // Clears the stored image path. onResume has already encoded the file synchronously
            // before this runs, so fileImageString keeps its value.
            sessionManager.setFileImage("");
            System.out.println("this is a value"+result);
            try {
                // Errors from dismiss, for example when the window is already gone, are ignored.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // success is compared as the string "true". Each data entry becomes a Student
                    // with admission_no as id, name, and the current isSelected as status. Entries
                    // are added to the existing list and a new adapter is set on the grid.
                    if (jsonObject.getString("success").equals("true")) {
                        selectall.setVisibility(View.VISIBLE);
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            System.out.println("this is a value"+jsonObject1);
                            Student student=new Student();
                            student.setStudentId(jsonObject1.getString("admission_no"));
                            student.setStudentName(jsonObject1.getString("name"));
                            student.setStudentStatus(isSelected);
                            students.add(student);
                        }
                        student_list= new Student_List(UploadEvents.this,students);
                        listView.setAdapter(student_list);
                        student_list.notifyDataSetChanged();
                    }
                } catch (JSONException jsonException) {

                }
            }
        }
    }
    /**
     * Posts the event form. The field order follows the arguments given in the upload handler,
     * with the section id sent as class_id and the description sent as remarks.
     */
    private class AddNewPtmNotification extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadEvents.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("class_id", params[0])
                    .add("student_id", params[1])
                    .add("title", params[2])
                    .add("remarks", params[3])
                    .add("date_from", params[4])
                    .add("date_to", params[5])
                    .add("fee", params[6])
                    .add("image_upload", params[7])
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/portal/webservices/index-teacher.php?act=SA_128")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {

            }
            String result = null;
            if (response != null) {
                try {
                    result = response.body().string();
                } catch (Exception ex) {

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            // Clears the stored image path so the next pick starts with no image.
            sessionManager.setFileImage("");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's data message is shown for any response that parses, whether it
                    // succeeded or not. Only on success does it set Event.isOk, blank the stored
                    // student ids and close the screen. A JSON error is silently ignored.
                    Toast.makeText(UploadEvents.this,jsonObject.getString("data"),Toast.LENGTH_LONG).show();
                    if (jsonObject.getString("success").equals("true")) {
                        Event.isOk=true;
                        sessionManager.setStudentId("");
                        finish();
                    }
                } catch (JSONException jsonException) {

                }
            } else {
                // Shown only when no response text was read at all.
                Toast.makeText(UploadEvents.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Opens at today's date and writes the chosen date into the static to-date field.
     */
    public static class DatePickerFragmentTo extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dp=new DatePickerDialog(getActivity(), this, year, month, day);
            // Past days cannot be picked, because the minimum is set to one second before now.
            dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return dp;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, hence month+1; day 7 with month index 0 becomes "7-1-"
            // followed by the year. Day and month are not zero-padded.
            dateSelectionTo.setText(String.valueOf(day)+"-"+String.valueOf(month+1)+"-"+String.valueOf(year));
        }
    }

    /**
     * The same picker as DatePickerFragmentTo, except that the result goes into the static
     * from-date field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dp=new DatePickerDialog(getActivity(), this, year, month, day);
            dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return dp;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The same day-month-year format as the to date, so both strings reach the server in
            // one shape.
            dateSelectionFrom.setText(String.valueOf(day)+"-"+String.valueOf(month+1)+"-"+String.valueOf(year));
        }
    }
}
