/*
 * Collects an achievement's title, venue, description, date, recipients and an optional image, and
 * posts them as a form to a web service. onCreate resets the selection fields and iniStuff clears
 * the matching SessionManager entries. onResume runs after onCreate and again whenever this screen
 * comes back to the front; it reads the recipients, category, class, student and image path back
 * out of the session, which is the only channel between this screen and the ones it starts. The
 * upload button checks the fields in a fixed order and only then starts
 * AddAchievementsForStudentOrTeacher, which closes the screen when the reply reports success.
 */
package com.torrovo.schoolbox;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.torrovo.temporary_selection.CategoryAchievement;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAchievements extends AppCompatActivity {
    Button upload, addImage;
    EditText description, venue, title;
    /**
     * Static so the static nested DatePickerFragment, which holds no reference to the activity
     * instance, can write the chosen date straight into it.
     */
    static EditText dateSelection;
    LinearLayout layoutSelectDate;
    TextInputLayout dateLayout, descriptionLayout, venueLayout, sentToLayout, titleLayout;
    SessionManager sessionManager;
    ExpandableHeightGridView listview;
    ArrayAdapter<String> stringArrayAdapter;
    /**
     * Backs stringArrayAdapter and is rebuilt from the session's JSON name array in onResume; the
     * upload check counts it, so an empty list blocks the upload.
     */
    ArrayList<String> strings = new ArrayList<>();
    LinearLayout layoutSentTo;
    /**
     * fileImageString holds the Base64 text of the picked image, or stays empty when no file could
     * be read, and is sent as the last upload parameter.
     */
    String SelectedEmployeeName="", SelectedEmployeeID="", fileImageString = "";
    String selectedCategoryName="", selectedCategoryId="";  ///Teachere or Student id
    @Nullable
    String selectedClassName="", selectedClassID="", selectedSection=""
            , selectedSectionID="";
    @Nullable
    static String selectedStudent="", selectedStudentID="";
    TextView selectedText;
    EditText sentTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_acheivements);
        headerBar();
        // Every selection starts empty, including the static ones that keep their value across
        // instances, so nothing from an earlier visit reaches the upload.
        SelectedEmployeeName ="";
        SelectedEmployeeID ="";
        selectedClassName ="";
        selectedClassID ="";
        selectedSection ="";
        selectedSectionID ="";
        selectedStudent ="";
        selectedStudentID ="";
        selectedCategoryName ="";
        selectedCategoryId ="";

        iniStuff();
    }

    private void iniStuff() {
        dateSelection = (EditText) findViewById(R.id.dateSelection);
        title = (EditText) findViewById(R.id.title);
        venue = (EditText) findViewById(R.id.venue);
        layoutSelectDate = (LinearLayout) findViewById(R.id.layoutSelectDate);
        dateLayout = (TextInputLayout) findViewById(R.id.dateLayout);
        listview = (ExpandableHeightGridView) findViewById(R.id.listview);
        listview.setExpanded(true);
        // Each recipient name is drawn in the selectedEmp text view of an item_selected_student
        // row, straight from the strings list.
        stringArrayAdapter = new ArrayAdapter<>(this, R.layout.item_selected_student, R.id.selectedEmp, strings);
        listview.setAdapter(stringArrayAdapter);
        sessionManager = SessionManager.getInstance();
        upload = (Button) findViewById(R.id.upload);
        addImage = (Button) findViewById(R.id.addImage);
        // Clears the stored class, section, student, category, recipient and image choices before
        // onResume first reads them, so the form opens with none carried over.
        sessionManager.setClassName("");
        sessionManager.setClassId("");
        sessionManager.setSectionId("");
        sessionManager.setSectionName("");
        sessionManager.setStudentId("");
        sessionManager.setStudentName("");
        sessionManager.setSelectCategoryId("");
        sessionManager.setSelectCategoryId2("");
        sessionManager.setSelectCategory("");
        sessionManager.setEMPLOYEE_NAME("");
        sessionManager.setEMPLOYEE_NAME2("");
        sessionManager.setEMPLOYEE_ID("");
        sessionManager.setFileImage("");
        descriptionLayout = (TextInputLayout) findViewById(R.id.descriptionLayout);
        sentToLayout = (TextInputLayout) findViewById(R.id.sentToLayout);
        venueLayout = (TextInputLayout) findViewById(R.id.venueLayout);
        titleLayout = (TextInputLayout) findViewById(R.id.titleLayout);
        layoutSentTo = (LinearLayout) findViewById(R.id.layoutSentTo);
        selectedText = (TextView) findViewById(R.id.selectedText);
        description = (EditText) findViewById(R.id.description);
        sentTo = (EditText) findViewById(R.id.sentTo);
        layoutSentTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new recipient choice discards the current one, both in the session and in the
                // visible list. After CategoryAchievement returns, onResume then rebuilds the list
                // from the session alone.
                sessionManager.setEMPLOYEE_NAME("");
                sessionManager.setEMPLOYEE_ID("");
                strings.clear();
                stringArrayAdapter.notifyDataSetChanged();
                sessionManager.setClassId("");
                sessionManager.setSectionId("");
                sessionManager.setEMPLOYEE_ID("");
                sessionManager.setSelectCategoryId("");
                startActivity(new Intent(UploadAchievements.this, CategoryAchievement.class));
            }
        });
        layoutSelectDate.setOnClickListener(v -> {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });
        addImage.setOnClickListener(v -> startActivity(new Intent(UploadAchievements.this, SelectImage.class)));
        // Fields are checked in the order title, venue, description, date, recipients. Only the
        // first empty one gets an error, and every other layout's error is switched off. For
        // example, with the title filled but the venue blank, only the venue message shows.
        upload.setOnClickListener(v -> {
            String descriptionString = description.getText().toString().trim();
            String venueString = venue.getText().toString().trim();
            String titleString = title.getText().toString().trim();
            String selectedDate = dateSelection.getText().toString().trim();
            if (titleString.equals("")) {
                venueLayout.setErrorEnabled(false);
                sentToLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                titleLayout.setError(getString(R.string.Titlecannotempty));
            } else if (venueString.equals("")) {
                sentToLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                venueLayout.setError(getString(R.string.venueMsg));
            }else if (descriptionString.equals("")) {
                venueLayout.setErrorEnabled(false);
                sentToLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                descriptionLayout.setError(getString(R.string.Description_msg));
            }else if (selectedDate.equals("")) {
                venueLayout.setErrorEnabled(false);
                sentToLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                dateLayout.setError(getString(R.string.Datecannotbeempty));
            }else if (strings.size() < 1) {
                venueLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                sentToLayout.setError(getString(R.string.SelectMsg));
            }else {
                venueLayout.setErrorEnabled(false);
                sentToLayout.setErrorEnabled(false);
                titleLayout.setErrorEnabled(false);
                dateLayout.setErrorEnabled(false);
                descriptionLayout.setErrorEnabled(false);
                // The argument order must match the indices read in doInBackground: 0 title, 1
                // description, 2 date, 3 venue, 4 user_type, 5 user, 6 image_upload.
                new AddAchievementsForStudentOrTeacher().execute(titleString, descriptionString, selectedDate, venueString, selectedCategoryId, SelectedEmployeeID, fileImageString);
            }
        });
    }

    /*date picker */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Caps the picker at the current moment, so only today or earlier can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so month index 2 is written as 3. The text is
            // day-month-year without zero padding, for example "5-3-" followed by the year.
            dateSelection.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
        }
    }

    @Override
    public void onResume() {
        // The session's employee name value is read as a JSON array of strings. For example,
        // ["A","B"] turns the list into exactly A and B, replacing what was there. An empty value
        // or text that does not parse leaves the list unchanged.
        SelectedEmployeeName = sessionManager.getEMPLOYEE_NAME();
        String SelectedEmployeeName2 = sessionManager.getEMPLOYEE_NAME();
        try {
            if (!SelectedEmployeeName2.equals("")) {
                JSONArray jArray = new JSONArray(SelectedEmployeeName2);
                if (jArray != null) {
                    strings.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        strings.add(jArray.getString(i));
                    }
                }
            }
            stringArrayAdapter.notifyDataSetChanged();
            if (strings.size()>0)
                selectedText.setText("Selected "+sessionManager.getSelectCategory());
            else selectedText.setText("");
        } catch (Exception e) {
        }
        SelectedEmployeeID = sessionManager.getEMPLOYEE_ID();
        selectedClassName = sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection = sessionManager.getSectionName();
        selectedSectionID = sessionManager.getSectionId();
        selectedStudent = sessionManager.getStudentName();
        selectedStudentID = sessionManager.getStudentId();
        selectedCategoryName = sessionManager.getSelectCategory();
        selectedCategoryId = sessionManager.getSelectCategoryId();
        sentTo.setText(selectedCategoryName);
        // When the second category id is set and is not "0", a further screen opens at once,
        // passing the current category id as userType.
        if ((!sessionManager.getSelectCategoryId2().equals("")) && (!sessionManager.getSelectCategoryId2().equals("0"))) {
            Intent intent = new Intent(UploadAchievements.this, AddStudentAchievements.class);
            intent.putExtra("userType", selectedCategoryId);
            startActivity(intent);
        }

        //to get image
        try {
            // Reads the whole file named by the session's image path in 8192-byte chunks into
            // memory. If the file cannot be opened, fileImageString keeps its previous value.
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
            byte[] b = output.toByteArray(); // Get the 8bit int array.
            // Base64.DEFAULT adds line breaks to long output. The encoded text
            // goes to the server as a form field.
            fileImageString = Base64.encodeToString(b, Base64.DEFAULT);
            inputStream.close();
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Runs the upload off the main thread. A progress dialog is shown first, the form is posted in
     * doInBackground, and the reply is handled on the main thread in onPostExecute.
     */
    private class AddAchievementsForStudentOrTeacher extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialogWithoutTime.createProgressDialog(UploadAchievements.this);
                progressDialog.show();
            } else progressDialog.show();
        }
        @Nullable
        @Override
        protected String doInBackground(String... params) {
            String data = null;
            //Add Achievement for student or teacher
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("title", params[0])
                    .add("description", params[1])
                    .add("date", params[2])
                    .add("venue",params[3])
                    .add("user_type",params[4])
                    .add("user",params[5])
                    .add("image_upload",params[6])
                    .build();
            Request request = new Request.Builder()
                    .url("https://sites.portal.example/school_portal/webservices/index-teacher.php?act=SA_115")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                // A network failure leaves response null, so doInBackground returns null and
                // onPostExecute skips parsing.
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            if (response != null) {
                try {
                    data = response.body().string();
                } catch (Exception ignored) {
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(@Nullable String data) {
            // The stored image path is cleared whatever the outcome, so the next onResume reads no
            // file and does not encode the same image again.
            sessionManager.setFileImage("");
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            if (data != null) {
                try {
                    JSONObject jobj = new JSONObject(data);
                    String success = jobj.getString("success");
                    // Only a "success" field equal to the string "true" sets
                    // Achievements.isRefresh and closes the screen. Any other reply, or one
                    // missing that field, leaves the form open with its values.
                    if (success.equals("true")) {
                        Achievements.isRefresh = true;
                        finish();
                    }
                } catch (JSONException ignored) {
                }
            } else {
                Toast.makeText(UploadAchievements.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Puts the toolbar in place as the action bar, tints the back arrow white with SRC_ATOP so its
     * shape is kept, and enables the up button that onOptionsItemSelected handles.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Achievement");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply finishes the screen
        // without uploading.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
