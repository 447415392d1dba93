/*
 * Loads one student's profile from the teacher web service and shows it in three swipeable pages.
 * onCreate reads the "modify_allowed" and "admitionNo" extras and starts GetStudentProfile, which
 * shows a progress dialog and posts the admission number off the UI thread. On success,
 * onPostExecute copies the reply into the activity's fields and the medicalRecords list. Only
 * after that does it attach a MyProfileFragment adapter, whose getItem builds each page from those
 * fields. A null reply, a failure flag or a parse error leaves the pager without an adapter.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SmartFragmentStatePagerAdapter;
import com.torrovo.modal.HealthRecoardModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name StudentProfileActivity shows staff the profile of the student
whose admission number it is given, in the three pages of StudentProfile

*/
public class StudentProfileActivity extends AppCompatActivity {

    /**
     * Filled from the reply's top-level "medical_records" array, not from "data", and handed whole
     * to the third page; it only grows, with one model per array entry.
     */
    ArrayList<HealthRecoardModel> medicalRecords = new ArrayList<>();
    /**
     * Taken from the intent extra as it arrives and passed through unchanged to the MedicalRecords
     * page only; it is null when the extra is absent.
     */
    String modify_allowed;
    /**
     * Written only in onPostExecute on a successful reply and read later by getItem, so each stays
     * null until the reply has been parsed.
     */
    String name, class_name, admission_no, gender, dob, emailAddress, student_type, picture, blood_group, allergies, emergency_medication, emergency_contact;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_profile_activity);
        headerBar();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        modify_allowed = getIntent().getStringExtra("modify_allowed");
        // The "admitionNo" extra becomes args[0] and is sent as the "admission_no" form field.
        new GetStudentProfile().execute(getIntent().getStringExtra("admitionNo"));
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // SRC_ATOP paints white only where the arrow drawable is opaque, so the arrow keeps its
        // shape and turns white.
        final Drawable upArrow = ContextCompat.getDrawable(StudentProfileActivity.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(StudentProfileActivity.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Student Profile");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes the screen; the call still falls through to the superclass
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetStudentProfile extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createProgressDialog(StudentProfileActivity.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stays null when the call throws IOException, which onPostExecute reports as "Network
            // error"; a reply with an error HTTP status still yields its body text.
            String resp = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("admission_no", args[0])
                    .build();
            Request request = new Request.Builder()
                    .url("https://sites.portal.example/portal_school/webservices/index-teacher.php?act=SA_109")
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                resp = response.body().string();
            } catch (IOException ignored) {
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Returning here leaves the pager without an adapter, so no tabs appear.
            if (result == null) {
                Toast.makeText(StudentProfileActivity.this, "Network error", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jObject = new JSONObject(result);
                // org.json's getBoolean accepts both a JSON true and the string "true".
                if (jObject.getBoolean("success")) {
                    JSONObject jsonObject = jObject.getJSONObject("data");
                    admission_no = jsonObject.getString("admission_no");
                    allergies = jsonObject.getString("allergies");
                    blood_group = jsonObject.getString("blood_group");
                    // The class name and section name are joined with one space, for example "5"
                    // and "B" become "5 B".
                    class_name = jsonObject.getString("class_name") + " " + jsonObject.getString("section_name");
                    dob = jsonObject.getString("dob");
                    emailAddress = jsonObject.getString("email");
                    emergency_contact = jsonObject.getString("emergency_contact");
                    emergency_medication = jsonObject.getString("emergency_medication");
                    gender = jsonObject.getString("gender");
                    name = jsonObject.getString("name");
                    picture = jsonObject.getString("picture");
                    student_type = jsonObject.getString("student_type");
                    JSONArray jsonArray = jObject.getJSONArray("medical_records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        medicalRecords.add(new HealthRecoardModel(jsonObject1.getString("attended_by"), jsonObject1.getString("date"), jsonObject1.getString("illness"), jsonObject1.getString("medication")));
                    }
                    // The adapter is set only after every field is filled, because getItem reads
                    // them when each page is created; a JSONException thrown earlier skips this
                    // step.
                    viewPager.setAdapter(new MyProfileFragment(getSupportFragmentManager()));
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    Toast.makeText(StudentProfileActivity.this, jObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public class MyProfileFragment extends SmartFragmentStatePagerAdapter {
        /**
         * Its length gives getCount, and the order must match the cases in getItem: 0 personal, 1
         * health, 2 records.
         */
        private final String[] titles = {"Personal Info", "Health Profile", "Medical Records"};

        public MyProfileFragment(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The fourth argument to PersonalInfo.newInstance is always passed as null
                    // here.
                    return PersonalInfo.newInstance(name, class_name, admission_no, null, gender, dob, emailAddress, student_type, picture);
                case 1:
                    return HealthProfile.newInstance(blood_group, allergies, emergency_medication, emergency_contact);
                default:
                    // The default branch serves position 2, the last of the three titles.
                    return MedicalRecords.newInstance(medicalRecords, modify_allowed, admission_no);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
