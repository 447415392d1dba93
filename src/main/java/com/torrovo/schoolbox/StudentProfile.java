/*
 * Shows a profile in three tabs (personal info, health profile and medical records), loaded from a
 * web service when the view is created. User type codes "2" and "3" load a student profile keyed
 * by the session's EmpNo; every other code loads a staff profile with the user type and EmpNo. An
 * AsyncTask posts the request and, when it completes on the UI thread, copies JSON values into
 * this fragment's string fields and the medicalRecords list, then attaches the MyProfileFragment
 * adapter, whose getItem builds each tab from those fields. A watchdog thread waits on the task
 * with a time limit and, when it runs out, cancels the task and shows a network-error dialog.
 */
package com.torrovo.schoolbox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.help.SmartFragmentStatePagerAdapter;
import com.torrovo.modal.HealthRecoardModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentProfile extends Fragment {
    SessionManager sessionManager;
    /**
     * Holds HealthRecoardModel entries from "medical_records". Cleared when the view is created,
     * so a load that runs again does not append the entries a second time.
     */
    ArrayList medicalRecords = new ArrayList();
    /**
     * Assigned further down, after the click listener that calls show() is set. The lambda reads
     * the field only at click time, so it sees the assigned menu.
     */
    PopupMenu menu;

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Static, so every instance shares one value and the last onCreateView to run sets it. It is
     * handed to the medical records tab.
     */
    static String modify_allowed = "0";
    /**
     * Created on the first load and reused by later views. It is dismissed either by the task's
     * onPostExecute or by the watchdog when time runs out.
     */
    ProgressDialog progressDialog;
    /**
     * The tabs are built from these values, which stay null until a load sets them. The staff load
     * puts other data into some of them: home gets the employee number, class_name the
     * designation, student_type the mobile number and picture the "photo" value.
     */
    String name, class_name, admission_no, home, gender, dob, emailAddress, student_type, picture, blood_group, allergies, emergency_medication, emergency_contact, section_name;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.student_profile, container, false);
        // The fragment must be created with a "modify_allowed" argument; it is later passed to the
        // medical records tab.
        modify_allowed = getArguments().getString("modify_allowed");
        sessionManager = SessionManager.getInstance();
        medicalRecords.clear();
        TextView txtDatePic = (TextView) getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);
        // Codes "2" and "3" take the student request; every other code takes the staff request in
        // the else branch.
        if (sessionManager.getUserTypeCode().equals("2") || sessionManager.getUserTypeCode().equals("3")) {
            try {
                final GetPTMNotification loadData = new GetPTMNotification();
                // The session's EmpNo is sent as the student's admission number.
                loadData.execute(sessionManager.getEmpNo());
                if(progressDialog == null){
                    progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                    progressDialog.show();

                }
                else{
                    progressDialog.show();
                }
                // get blocks this background thread for up to 10000 ms. A timeout, an interruption
                // or a cancellation makes it throw, and the task is then cancelled; after cancel
                // AsyncTask calls onCancelled instead of onPostExecute, so the dialog is dismissed
                // here. If the task finishes in time, get returns and the thread simply ends,
                // leaving onPostExecute to handle the result.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            loadData.get(10000, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            loadData.cancel(true);
                            progressDialog.dismiss();
                            FragmentActivity activity = getActivity();
                            // Dialogs have to be shown on the UI thread. getActivity is null once
                            // the fragment is detached, and in that case no dialog is shown.
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                // If there is no internet
                                @Override
                                public void run() {
                                    noNetworkDialog();
                                }
                            });

                        }
                    }

                };
                t.start();
            } catch (Exception e) {
            }
        } else {
            try {
                // The staff request sends the user type and EmpNo, and its watchdog allows 5000 ms
                // instead of 10000.
                final GetPTMNotificationTeacher loadData = new GetPTMNotificationTeacher();
                loadData.execute(sessionManager.getUserTypeCode(), sessionManager.getEmpNo());
                if(progressDialog == null){
                    progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                    progressDialog.show();

                }
                else{
                    progressDialog.show();
                }
                Thread t = new Thread() {
                    public void run() {
                        try {
                            loadData.get(5000, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            loadData.cancel(true);
                            progressDialog.dismiss();
                            FragmentActivity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noNetworkDialog();
                                }
                            });
                        }

                    }

                };
                t.start();
            } catch (Exception e) {
            }
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // This is the same activity view hidden above, now turned into an overflow icon. It is
        // visible only for user type "3".
        TextView menuItem = (TextView) getActivity().findViewById(R.id.txtDatePic);
        menuItem.setText("");
        menuItem.setBackgroundResource(R.drawable.ic_action_overflow);
        if (sessionManager.getUserTypeCode().equals("3")) {
            menuItem.setVisibility(View.VISIBLE);
        } else {
            menuItem.setVisibility(View.GONE);
        }
        // menu is still null at this point, but the lambda reads it only when the icon is clicked,
        // after the assignment below.
        menuItem.setOnClickListener(v -> menu.show());
        menu = new PopupMenu(getActivity(), menuItem);
        // The menu has a single entry. The listener ignores which item was picked and always opens
        // the student selection screen.
        menu.getMenu().add(0, 0, 0, R.string.ChangeStudent);
        menu.setOnMenuItemClickListener(item1 -> {
            Intent i = new Intent(getActivity(), StudentSelectionStudentProfile.class);
            startActivity(i);
            return true;
        });
        return rootView;
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so the user must press "Retry". That
     * button only dismisses the dialog and sends no new request.
     */
    private void noNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Network error")
                .setMessage("Your Connection to the wireless and mobile network is turned off."
                        + "Restore your connection and try again. ")
                .setCancelable(false)
                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shown when the staff load completes without a 200 response; the text and the button behave
     * as in noNetworkDialog.
     */
    private void noNetworkDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Network error")
                .setMessage("Your Connection to the wireless and mobile network is turned off."
                        + "Restore your connection and try again. ")
                .setCancelable(false)
                .setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Loads a student profile. args[0] is the admission number, and doInBackground returns the
     * response body, or null when the call or the body read fails.
     */
    private class GetPTMNotification extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground on the worker thread and read in onPostExecute for the status
         * code. AsyncTask makes the worker's writes visible to the UI thread.
         */
        Response response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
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
                // An IOException leaves response null, which onPostExecute treats as a network
                // failure.
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            try {
                if (response != null) {
                    resp = response.body().string();
                }
            } catch (IOException ignored) {
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, even when the fragment has already been detached.
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // A missing or non-200 response shows the network dialog. A 200 response with a null
            // body does nothing: the dialog is closed and no tabs appear.
            if (response != null && response.code() == 200) {
                if (result != null) {
                    try {
                        // Any missing key or wrong type throws, and the catch below ignores it
                        // silently. Values assigned before the failing key stay set, and if the
                        // failure comes before the adapter is attached, no tabs appear.
                        JSONObject jObject = new JSONObject(result);
                        Boolean success = jObject.getBoolean("success");
                        if (success) {
                            JSONObject jsonObject = jObject.getJSONObject("data");
                            admission_no = jsonObject.getString("admission_no");
                            allergies = jsonObject.getString("allergies");
                            blood_group = jsonObject.getString("blood_group");
                            // Class and section are joined with a space; for example "5" and "B"
                            // give "5 B".
                            class_name = jsonObject.getString("class_name") + " " + jsonObject.getString("section_name");
                            dob = jsonObject.getString("dob");
                            emailAddress = jsonObject.getString("email");
                            emergency_contact = jsonObject.getString("emergency_contact");
                            emergency_medication = jsonObject.getString("emergency_medication");
                            gender = jsonObject.getString("gender");
                            name = jsonObject.getString("name");
                            picture = jsonObject.getString("picture");
                            student_type = jsonObject.getString("student_type");
                            String class_id = jsonObject.getString("class_id");
                            String section_id = jsonObject.getString("section_id");
                            // Stores the student's class and section IDs in the session for use
                            // outside this fragment.
                            sessionManager.setSTUDENT_CLASS_ID(class_id);
                            sessionManager.setSTUDENT_SECTION_ID(section_id);

                            // Created only after the fields above are assigned, because getItem
                            // builds each tab from them.
                            MyProfileFragment pagerAdapter = new MyProfileFragment(getChildFragmentManager());
                            viewPager.setAdapter(pagerAdapter);
                            assert tabLayout != null;
                            tabLayout.setupWithViewPager(viewPager);
                            // The records are appended after the adapter is attached;
                            // medicalRecords was cleared in onCreateView, so a repeated load does
                            // not double them.
                            JSONArray jsonArray = jObject.getJSONArray("medical_records");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                HealthRecoardModel healthRecoardModel = new HealthRecoardModel(jsonObject1.getString("attended_by"), jsonObject1.getString("date"), jsonObject1.getString("illness"), jsonObject1.getString("medication"));
                                medicalRecords.add(healthRecoardModel);
                            }


                        } else {
                            Toast.makeText(getActivity(), jObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                noNetworkDialog();
            }
        }
    }



    /**
     * Loads a staff profile. args[0] is the user type code and args[1] is the user ID; the
     * request, the error handling and the return value follow GetPTMNotification.
     */
    private class GetPTMNotificationTeacher extends AsyncTask<String, String, String> {

        Response response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            String resp = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_type", args[0])
                    .add("user_id", args[1])
                    .build();
            Request request = new Request.Builder()
                    .url("https://sites.portal.example/portal_school/webservices/index-teacher.php?act=SA_124")
                    .post(formBody)
                    .build();

            try {
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            try {
                if (response != null) {
                    resp = response.body().string();
                }
            } catch (IOException ignored) {
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            if (response != null && response.code() == 200) {
                if (result != null) {
                    if (result != null) {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            Boolean success = jObject.getBoolean("success");
                            if (success) {
                                JSONObject jsonObject = jObject.getJSONObject("data");

                                home = jsonObject.getString("employee_no");
                                allergies = jsonObject.getString("allergies");
                                blood_group = jsonObject.getString("blood_group");
                                class_name = jsonObject.getString("designation");
                                emailAddress = jsonObject.getString("email");
                                emergency_contact = jsonObject.getString("emergency_contact");
                                emergency_medication = jsonObject.getString("emergency_medication");
                                gender = jsonObject.getString("gender");
                                name = jsonObject.getString("name");
                                picture = jsonObject.getString("photo");
                                student_type = jsonObject.getString("mobile");
                                // Only user types "4", "5" and "6" set admission_no (class
                                // teacher) and dob (date of joining). For other codes these keep
                                // the value they already had, which is null on a first load.
                                if (sessionManager.getUserTypeCode().equals("4") || sessionManager.getUserTypeCode().equals("5") || sessionManager.getUserTypeCode().equals("6")) {
                                    admission_no = jsonObject.getString("class_teacher");
                                    dob = jsonObject.getString("date_of_join");

                                }

                                MyProfileFragment pagerAdapter = new MyProfileFragment(getChildFragmentManager());
                                viewPager.setAdapter(pagerAdapter);
                                assert tabLayout != null;
                                tabLayout.setupWithViewPager(viewPager);
                                JSONArray jsonArray = jObject.getJSONArray("medical_records");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    HealthRecoardModel healthRecoardModel = new HealthRecoardModel(jsonObject1.getString("attended_by"), jsonObject1.getString("date"), jsonObject1.getString("illness"), jsonObject1.getString("medication"));
                                    medicalRecords.add(healthRecoardModel);
                                }

                            } else {
                                Toast.makeText(getActivity(), jObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // Uses the second dialog method; its content is the same as noNetworkDialog.
                noNetworkDialog2();
            }


        }
    }

    /**
     * Pager adapter with three fixed pages, each created from the outer fragment's fields at the
     * moment the pager asks for it.
     */
    public class MyProfileFragment extends SmartFragmentStatePagerAdapter {
        private final List<String> fragmentTitleList = new ArrayList<>();
        /**
         * Must match the three titles added in the constructor, since getPageTitle indexes
         * fragmentTitleList by position.
         */
        private int NUM_ITEMS = 3;

        public MyProfileFragment(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragmentTitleList.add("Personal Info");
            fragmentTitleList.add("Health Profile");
            fragmentTitleList.add("Medical Records");
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // Stays null for any position outside 0 to 2.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = PersonalInfo.newInstance(name, class_name, admission_no, home, gender, dob, emailAddress, student_type, picture);
                    break;
                case 1:
                    fragment = HealthProfile.newInstance(blood_group, allergies, emergency_medication, emergency_contact);
                    break;
                case 2:
                    // Passes the shared records list, the static modify_allowed flag and the
                    // session's EmpNo.
                    fragment = MedicalRecords.newInstance(medicalRecords, modify_allowed, sessionManager.getEmpNo());
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

    }

}
