/*
 * Fetches remark entries grouped by date for the logged-in employee and shows them in a searchable
 * RecyclerView list. onCreateView reads the session and the "modify_allowed" argument, then
 * setupRecyclerView wires up the list, the upload button and the search box, and starts a
 * SearchMobile task. That task clears the shared list and posts the user id and type in the
 * background. When the response arrives, it parses the JSON into date groups of remark items and
 * installs a fresh ListAdaptor over the same list. Returning from the upload screen with RESULT_OK
 * runs the same fetch again through onActivityResult.
 */
package com.torrovo.new_style;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.torrovo.schoolbox.UploadRemarks;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like the meeting list, this fragment must be created with an arguments Bundle holding
 * "modify_allowed", since getArguments() is read directly.
 */
public class NewTeacherRemarks extends Fragment {

    ListAdaptor listAdaptor;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    boolean success = false;
    /**
     * Shared by every adaptor this fragment creates; cleared before each fetch and refilled from
     * the response.
     */
    ArrayList<NewNotificationModel> newNotificationModels = new ArrayList<>();
    SessionManager sessionManager;
    TextView empty;
    /**
     * Only "1" makes the upload button visible.
     */
    String modify_allowed = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_notification, container, false);
        sessionManager = SessionManager.getInstance(getActivity());
        modify_allowed = getArguments().getString("modify_allowed");
        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View v) {
        empty = v.findViewById(R.id.empty);
        // Found in the host activity's layout, not in this fragment's view, and hidden while the
        // remarks are shown.
        final TextView datePic = getActivity().findViewById(R.id.txtDatePic);
        datePic.setVisibility(View.GONE);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        String user_id = sessionManager.getEmpId();
        String user_type = sessionManager.getUserTypeCode();
        listAdaptor = new ListAdaptor(getActivity(), newNotificationModels, recyclerView);
        recyclerView.setAdapter(listAdaptor);
        // Argument order must match doInBackground: position 0 is sent as userId and position 1 as
        // userType.
        new SearchMobile().execute(user_id, user_type);
        final ImageView updateNotification = v.findViewById(R.id.updateNotification);
        if (modify_allowed.equals("1")) {
            updateNotification.setVisibility(View.VISIBLE);
        } else {
            updateNotification.setVisibility(View.GONE);
        }
        updateNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 ties this launch to the check in onActivityResult, which reloads
                // the list when the upload screen returns RESULT_OK.
                startActivityForResult(new Intent(getActivity(), UploadRemarks.class), 2);
            }
        });
        TextView inputSearch = (EditText) v.findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each edit filters by the whole current text through the current adaptor field,
                // which changes after every successful load; exceptions are ignored.
                try {
                    listAdaptor.filter(arg0.toString());
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * One fetch per instance, since an AsyncTask executes only once; onPreExecute and
     * onPostExecute run on the UI thread and doInBackground on a worker thread.
     */
    private class SearchMobile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the dialog once and shows the same one on later fetches.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // Clearing here keeps earlier rows from mixing with the new response.
            newNotificationModels.clear();
            listAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {
            String json = null;
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder().add("userId", strings[0]).add("userType", strings[1]).build();
            Request request = new Request.Builder().url("https://sites.school-portal.example/portal_school/webservices/index-teacher.php?act=SA_08_1").post(formBody).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException ignored) {

            }
            // An IOException during the call or while reading the body leaves json null, which
            // onPostExecute reports as a connection problem.
            if (response != null) {
                try {
                    json = response.body().string();
                } catch (IOException ignored) {

                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Logs the raw response body before parsing.
                Log.d("json:", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "success" field or any other malformed JSON ends parsing in the
                    // swallowed JSONException below, leaving the list as it was after clearing.
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject group = jsonArray.getJSONObject(i);
                            NewNotificationModel newNotificationModel = new NewNotificationModel();
                            // Each entry of a group's "content" array becomes one ListItem.
                            JSONArray jsonArray1 = group.getJSONArray("content");
                            ArrayList<ListItem> listItemsList = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject item = jsonArray1.getJSONObject(j);
                                ListItem listItem = new ListItem();
                                listItem.setDescription(item.getString("remark"));
                                // Besides the sender name, each item stores the class and section
                                // joined by a space and the student's name.
                                listItem.setSender(item.getString("name"));
                                listItem.setAttachment("");
                                listItem.setShowIconType("pencil");
                                listItem.setTitle(item.getString("title"));
                                listItem.setClass_section(item.getString("class_name") + " " + item.getString("section_name"));
                                listItem.setStudentname(item.getString("student_name"));
                                listItemsList.add(listItem);
                            }
                            String date_holder = group.getString("date");
                            // The reformatted "yyyy-MMM-dd" date splits into year, month and day.
                            // The day becomes the category name, and year_month is the month plus
                            // the last two year digits. An unparseable date leaves both unset
                            // while the group is still added.
                            String tdate = parseDateToddMMyyyy(date_holder);
                            if (tdate != null) {
                                String[] parts = tdate.split("-");
                                newNotificationModel.setDateCategoryName(parts[2]);
                                newNotificationModel.setYear_month(parts[1] + " " + parts[0].substring(2));
                            }
                            newNotificationModel.setListItems(listItemsList);
                            newNotificationModels.add(newNotificationModel);
                        }
                        // A new adaptor is built over the same filled list and attached, so later
                        // filtering goes through it.
                        listAdaptor = new ListAdaptor(getActivity(), newNotificationModels, recyclerView);
                        recyclerView.setAdapter(listAdaptor);
                        listAdaptor.notifyDataSetChanged();
                    } else {
                        // When success is false, the server's "data" string is shown as the
                        // empty-state message.
                        listAdaptor.notifyDataSetChanged();
                        empty.setVisibility(View.VISIBLE);
                        empty.setText(jsonObject.getString("data"));
                    }
                } catch (JSONException ignored) {

                }
            } else {
                // A null result means the request or the body read failed, and a fixed connection
                // message is shown instead.
                empty.setVisibility(View.VISIBLE);
                empty.setText("Internet Connection Issue");
            }
            // Dismissal runs after every outcome; an exception here is dropped.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Turns "yyyy-MM-dd" into "yyyy-MMM-dd" with US month abbreviations, returning null for text
     * that does not parse. Fresh formatters on each call mean no formatter is shared between
     * calls.
     */
    @Nullable
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "yyyy-MMM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern,
                Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern,
                Locale.US);

        Date date = null;
        String str = null;

        try {
            try {
                // Any parse exception is swallowed here, leaving date null and the result null.
                date = inputFormat.parse(time);
            } catch (Exception ignored) {
            }
            if (date != null) str = outputFormat.format(date);
        } catch (ParseException ignored) {
        }
        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the upload screen's request code 2 with RESULT_OK, reusing the same id
        // and type as the first fetch; a cancelled upload leaves the list unchanged.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String user_id = sessionManager.getEmpId();
            String user_type = sessionManager.getUserTypeCode();
            new SearchMobile().execute(user_id, user_type);
        }
    }

}
