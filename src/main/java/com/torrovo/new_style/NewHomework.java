/*
 * Shows homework as a list of day groups in a RecyclerView, filled from a web service and narrowed
 * by a search box. For user type codes "2" or "3" it shows the activity's day-of-month date
 * control and queries through SearchMobileForStudent, by id plus an optional picked date; any
 * other code queries through SearchMobileForTeacher by id alone. The views, adaptor, list, context
 * and id are static so that the static DatePickerToDate and SearchMobileForStudent can reach them,
 * which means setupRecyclerView must run before either is used. Each task clears the shared list
 * before its request, rebuilds the groups from the JSON response on the UI thread, and installs a
 * fresh ListAdaptor. onResume runs one more query when the public static isRefresh flag is set,
 * then clears it.
 */
package com.torrovo.new_style;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.new_adaptor.ListAdaptor;
import com.torrovo.new_model.ListItem;
import com.torrovo.new_model.NewNotificationModel;
import com.torrovo.schoolbox.R;
import com.torrovo.schoolbox.UploadHomework;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomework extends Fragment {

    /**
     * Kept static so DatePickerToDate.onDateSet, which has no fragment instance, can pass the same
     * id to the student query.
     */
    static String empId = "";
    static TextView empty;
    /**
     * Gives the four-digit-year, two-digit month and day form used for formattedDate.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SessionManager sessionManager;
    static ListAdaptor listAdaptor;
    static RecyclerView recyclerView;
    static Context context;
    /**
     * One list shared by every instance and both tasks; each task clears it in onPreExecute before
     * refilling it.
     */
    static ArrayList<NewNotificationModel> newNotificationModels = new ArrayList<>();
    String formattedDate = "";
    /**
     * Pattern "dd" always gives two digits, so days 1 to 9 come out as "01" to "09".
     */
    SimpleDateFormat df = new SimpleDateFormat("dd", Locale.US);
    Calendar c = Calendar.getInstance();
    ProgressDialog progressDialog;
    /**
     * Checked and cleared in onResume; when true it triggers one re-fetch with the current session
     * id.
     */
    public static boolean isRefresh = false;
    static TextView textView;
    /**
     * Written by SearchMobileForTeacher only; the student task keeps its own local flag.
     */
    boolean success = false;
    /**
     * Only the value "1" makes the upload button visible.
     */
    String modify_allowed = "0";

    public NewHomework() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_notification, container, false);
        sessionManager = SessionManager.getInstance();
        // The fragment must be created with arguments holding "modify_allowed", because
        // setupRecyclerView calls equals on this value.
        modify_allowed = getArguments().getString("modify_allowed");
        // Stored statically for SearchMobileForStudent, which builds its dialog and adaptor from
        // this context.
        context = getActivity();
        // Cleared here because setupRecyclerView already starts a fetch, so an onResume that
        // follows creation does not start a second one.
        isRefresh = false;
        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View v) {
        // The date control is in the activity's layout, not this fragment's view, so the activity
        // must already hold R.id.txtDatePic.
        textView = (TextView)getActivity().findViewById(R.id.txtDatePic);
        textView.setBackgroundResource(R.drawable.date_picker_icon);
        if (sessionManager.getUserTypeCode().equals("2") || sessionManager.getUserTypeCode().equals("3")) {
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
        String date = "";
        if (date.equals("")) {
            // For example, day "07" parses to 7, which is below 10, so substring(1, 2) shows "7";
            // day "15" is shown unchanged.
            String cDate = df.format(c.getTime());
            formattedDate = sdf.format(c.getTime());
            if (Integer.parseInt(cDate) < 10)
                textView.setText("" + cDate.substring(1, 2));
            else
                textView.setText("" + cDate);

        } else {
            String[] datearr = date.split("-", 3);
            if (Integer.parseInt(datearr[2]) < 10) {
                textView.setText(datearr[2].substring(1, 2));
            } else {
                textView.setText(datearr[2]);
            }
            textView.setVisibility(View.VISIBLE);
        }
        // Connectivity is checked before the picker opens. The picker is an
        // android.app.DialogFragment, so it goes on the activity's framework FragmentManager, not
        // the support one.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isOnline()) {
                    Toast.makeText(getActivity(), "Network Problem", Toast.LENGTH_LONG).show();
                } else {
                    DialogFragment newFragment = new DatePickerToDate();
                    newFragment.show(getActivity().getFragmentManager(), "DatePicker");
                }
            }
        });

        empty = (TextView) v.findViewById(R.id.empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // The adaptor is bound to the shared list before any task runs, because both tasks call
        // listAdaptor.notifyDataSetChanged in onPreExecute.
        listAdaptor = new ListAdaptor(context, newNotificationModels, recyclerView);
        recyclerView.setAdapter(listAdaptor);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        empId = sessionManager.getEmpId();
        // The first student query sends an empty date string; a date is sent only after the user
        // picks one.
        if (sessionManager.getUserTypeCode().equals("2") || sessionManager.getUserTypeCode().equals("3")) {
            new SearchMobileForStudent().execute(empId, "");
        } else {
            new SearchMobileForTeacher().execute(empId);
        }
        ImageView updateNotification = (ImageView) v.findViewById(R.id.updateNotification);
        if (modify_allowed.equals("1")) {
            updateNotification.setVisibility(View.VISIBLE);
        } else {
            updateNotification.setVisibility(View.GONE);
        }
        updateNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens UploadHomework; the button is only visible when modify_allowed is "1".
                NewHomework.this.startActivity(new Intent(getActivity(), UploadHomework.class));
            }
        });

        TextView inputSearch = (EditText) v.findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Any exception thrown by filter is swallowed, so a failed filter leaves the
                    // list as it was.
                    listAdaptor.filter(editable.toString());
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            // The id is read again from the session in case it changed while the fragment was
            // paused.
            empId = sessionManager.getEmpId();
            if (sessionManager.getUserTypeCode().equals("2") || sessionManager.getUserTypeCode().equals("3")) {
                new SearchMobileForStudent().execute(empId, "");
            } else {
                new SearchMobileForTeacher().execute(empId);
            }

        }
    }

    /**
     * Static, so it reaches the list only through the static textView and empId, which a prior
     * setupRecyclerView must have set.
     */
    public static class DatePickerToDate extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date each time, not on the last date picked.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Calendar months start at 0, hence month + 1; no field is zero-padded, so month index
            // 2 and day 5 give "<year>-3-5".
            String date = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
            // Shows the picked day without padding, matching how setupRecyclerView drops a leading
            // zero.
            textView.setText("" + day);
            // The date control is visible only for user type codes "2" and "3", so this always
            // runs the student query with the picked date.
            new SearchMobileForStudent().execute(empId, date);
        }
    }

    /**
     * Inner, not static, so it uses the fragment's progressDialog and success fields and needs
     * getActivity to be non-null in onPreExecute.
     */
    private class SearchMobileForTeacher extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // One dialog is created lazily and shown again on later fetches by this fragment.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // Clearing and notifying first removes the old groups from the screen while the
            // request is in flight.
            newNotificationModels.clear();
            listAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
            String res = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("teacherid", args[0])
                    .build();
            Request request = new Request.Builder()
                    .url("https://services.example/school_app/webservices/index-teacher.php?act=SA_07_1")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, so the task returns null and onPostExecute
                // only dismisses the dialog.
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    // The whole body is read as one string; a read failure also yields null.
                    res = response.body().string();
                } catch (IOException e) {
                }
            }
            return res;

        }

        @Override
        protected void onPostExecute(String data) {
            if (data != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(data);
                    success = jsonResponse.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        // Each element of "data" is one day group holding a "date" string and a
                        // "content" array of homework entries.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject group = jsonArray.getJSONObject(i);
                            NewNotificationModel newNotificationModel = new NewNotificationModel();
                            JSONArray jsonArray1 = group.getJSONArray("content");
                            ArrayList<ListItem> listItemsList = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                ListItem listItem = new ListItem();
                                listItem.setDescription(jsonObject1.getString("homework_desc"));
                                // The subject name is shown in the sender slot, prefixed with
                                // "Subject : ".
                                listItem.setSender("Subject : " + jsonObject1.getString("subject_name"));
                                listItem.setAttachment(jsonObject1.getString("file_path"));
                                listItem.setShowIconType("pencil_homework");
                                listItem.setTitle(jsonObject1.getString("title"));
                                listItemsList.add(listItem);
                            }
                            String group_date = group.getString("date");
                            // A date not in yyyy-MM-dd form gives null, and the group is still
                            // added but without a header.
                            String dateStr = parseDateToddMMyyyy(group_date);
                            if (dateStr != null) {
                                String[] parts = dateStr.split("-");
                                // Split on "-", the yyyy-MMM-dd string gives the year, the English
                                // month abbreviation and the two-digit day, in that order.
                                newNotificationModel.setDateCategoryName(parts[2]);
                                // The header reads as the month abbreviation, a space, then the
                                // last two digits of the year.
                                newNotificationModel.setYear_month(parts[1] + " " + parts[0].substring(2));
                            }
                            newNotificationModel.setListItems(listItemsList);
                            newNotificationModels.add(newNotificationModel);
                        }
                        // A new adaptor replaces the static one, so later search filtering works
                        // on the rebuilt groups.
                        listAdaptor = new ListAdaptor(getActivity(), newNotificationModels, recyclerView);
                        recyclerView.setAdapter(listAdaptor);
                        listAdaptor.notifyDataSetChanged();
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        // When success is false, this endpoint puts its message under "data".
                        empty.setText(jsonResponse.getString("data"));
                    }
                } catch (JSONException ex) {
                }
            }
            try {
                // Wrapped in try so that dismissing a dialog that is no longer attached does not
                // crash the callback.
                progressDialog.dismiss();
            } catch (Exception e) {
            }


        }
    }

    /**
     * Returns true only when there is an active network that is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Converts yyyy-MM-dd to yyyy-MMM-dd. Locale.US keeps month abbreviations in English whatever
     * the device language. Input must match yyyy-MM-dd, else null is returned and the group's
     * header stays blank.
     */
    @Nullable
    public static String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "yyyy-MMM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);

        Date date = null;
        String str = null;
        try {
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
                // roll over into the next year instead of failing.
                date = inputFormat.parse(time);
            } catch (Exception e) {
            }
            if (date != null) str = outputFormat.format(date);
        } catch (ParseException e) {
        }
        return str;
    }

    /**
     * Static, so it works only through the static fields; its dialog is per task instance, and
     * since every execute uses a new task, a new dialog is created each run.
     */
    private static class SearchMobileForStudent extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                // Uses the static context set in onCreateView, not an activity reference of its
                // own.
                progressDialog = CustomProgressDialog.createProgressDialog(context);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            newNotificationModels.clear();
            listAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... args) {
            String res = null;
            OkHttpClient client = new OkHttpClient();
            // args[1] is either the empty string from the initial load and refreshes, or the
            // unpadded year-month-day picked in DatePickerToDate.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("id", args[0])
                    .add("date", args[1])
                    .build();
            Request request = new Request.Builder()
                    .url("https://services.example/school_app/webservices/index-teacher.php?act=SA_16_1")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    res = response.body().string();
                } catch (IOException e) {
                }
            }
            return res;

        }

        @Override
        protected void onPostExecute(String data) {
            if (data != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(data);
                    boolean success = jsonResponse.getBoolean("success");
                    if (success) {
                        // Hides any message left by an earlier empty result before groups are
                        // added.
                        empty.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject group = jsonArray.getJSONObject(i);
                            NewNotificationModel newNotificationModel = new NewNotificationModel();
                            JSONArray jsonArray1 = group.getJSONArray("content");
                            ArrayList<ListItem> listItemsList = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                ListItem listItem = new ListItem();
                                listItem.setDescription(jsonObject1.getString("homework_desc"));
                                listItem.setSender("Subject : " + jsonObject1.getString("subject_name"));
                                listItem.setAttachment(jsonObject1.getString("file_path"));
                                listItem.setShowIconType("pencil_homework");
                                listItem.setTitle(jsonObject1.getString("title"));
                                listItemsList.add(listItem);
                            }
                            String group_date = group.getString("date");
                            String dateStr = parseDateToddMMyyyy(group_date);
                            if (dateStr != null) {
                                String[] parts = dateStr.split("-");
                                newNotificationModel.setDateCategoryName(parts[2]);
                                newNotificationModel.setYear_month(parts[1] + " " + parts[0].substring(2));
                            }
                            newNotificationModel.setListItems(listItemsList);
                            newNotificationModels.add(newNotificationModel);
                        }
                        // Built with the static context because this static class has no
                        // getActivity.
                        listAdaptor = new ListAdaptor(context, newNotificationModels, recyclerView);
                        recyclerView.setAdapter(listAdaptor);
                        listAdaptor.notifyDataSetChanged();
                    } else {
                        // Notifying makes the already cleared list show as empty before the
                        // server's "message" text appears.
                        listAdaptor.notifyDataSetChanged();
                        empty.setVisibility(View.VISIBLE);
                        empty.setText(jsonResponse.getString("message"));
                    }
                } catch (JSONException ex) {
                }
            }
            try {
                // Guarded like the teacher task, so a dismiss failure is ignored.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
