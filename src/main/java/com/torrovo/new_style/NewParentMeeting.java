/*
 * Fetches meeting entries grouped by date from a web service and shows them in a searchable
 * RecyclerView list. onCreateView reads the session and the "modify_allowed" argument, then
 * setupRecyclerView wires up the list, the upload button and the search box, and starts a
 * SearchMobile task. That task clears the shared newNotificationModels list on the UI thread and
 * posts a form in the background. When the response arrives, it parses the JSON into date groups
 * of items and installs a fresh ListAdaptor over the same list. onResume runs the same request
 * again whenever the static isRefresh flag is true.
 */
package com.torrovo.new_style;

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
import com.torrovo.schoolbox.UploadPtm;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getArguments() is read without a null check, so the fragment must be created with an arguments
 * Bundle that holds "modify_allowed".
 */
public class NewParentMeeting extends Fragment {

    ListAdaptor listAdaptor;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    /**
     * Set from the last response's "success" field and read only right after being set.
     */
    boolean success = false;
    /**
     * Backing list shared by every ListAdaptor this fragment creates; it is cleared at the start
     * of each fetch and refilled when the response arrives.
     */
    ArrayList<NewNotificationModel> newNotificationModels = new ArrayList<>();
    SessionManager sessionManager;
    TextView empty;
    /**
     * Only the exact value "1" shows the upload button; any other value hides it.
     */
    String modify_allowed = "0";
    /**
     * Static, so it is shared by every instance of this fragment. onCreateView resets it and
     * onResume consumes it, reloading once when it finds it true; this class itself never sets it
     * to true.
     */
    public static boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_notification, container, false);
        sessionManager = SessionManager.getInstance();
        modify_allowed = getArguments().getString("modify_allowed");
        // Clearing the flag here keeps the first onResume after creation from starting a second
        // fetch on top of the one setupRecyclerView starts.
        isRefresh = false;
        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View v) {
        empty = v.findViewById(R.id.empty);
        // Looked up in the host activity's view rather than this fragment's, so the activity
        // layout must contain txtDatePic; it is hidden while this list is shown.
        final TextView datePic = getActivity().findViewById(R.id.txtDatePic);
        datePic.setVisibility(View.GONE);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adaptor is bound to the still-empty list right away so the RecyclerView has an
        // adaptor before any data arrives.
        listAdaptor = new ListAdaptor(getActivity(), newNotificationModels, recyclerView);
        recyclerView.setAdapter(listAdaptor);
        String user_type_code = sessionManager.getUserTypeCode();
        String emp_no = "", class_id = "", section_id = "";
        // User types "2" and "3" are identified by class and section with an empty employee
        // number; every other type sends its employee number with empty class and section.
        if (user_type_code.equals("2") || user_type_code.equals("3")) {
            class_id = sessionManager.getSTUDENT_CLASS_ID();
            section_id = sessionManager.getSTUDENT_SECTION_ID();
        } else {
            emp_no = sessionManager.getEmpNo();
        }
        // Argument order matters: doInBackground maps positions 0 to 3 onto user_type, user_id,
        // class_id and section_id.
        new SearchMobile().execute(user_type_code, emp_no, class_id, section_id);
        final ImageView updateNotification = v.findViewById(R.id.updateNotification);
        if (modify_allowed.equals("1")) {
            updateNotification.setVisibility(View.VISIBLE);
        } else {
            updateNotification.setVisibility(View.GONE);
        }
        updateNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), UploadPtm.class));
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
                // Filters with the full current text after every edit, through whichever
                // ListAdaptor the field holds at that moment (it is replaced after each successful
                // load); any exception from filtering is dropped.
                try {
                    listAdaptor.filter(arg0.toString());
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before fetching so one request to refresh yields exactly one reload,
        // using the same user-type rules as setupRecyclerView.
        if (isRefresh) {
            isRefresh = false;
            String user_type_code = sessionManager.getUserTypeCode();
            String emp_no = "", class_id = "", section_id = "";
            if (user_type_code.equals("2") || user_type_code.equals("3")) {
                class_id = sessionManager.getSTUDENT_CLASS_ID();
                section_id = sessionManager.getSTUDENT_SECTION_ID();
            } else {
                emp_no = sessionManager.getEmpNo();
            }
            new SearchMobile().execute(user_type_code, emp_no, class_id, section_id);
        }
    }

    /**
     * Runs one fetch: onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker thread. Each request needs a new instance because an AsyncTask executes only once.
     */
    private class SearchMobile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the first fetch and reused afterwards.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // Empties the list before the request so rows from an earlier load are neither shown
            // while waiting nor mixed with the new ones.
            newNotificationModels.clear();
            listAdaptor.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {
            String json = null;
            OkHttpClient client = new OkHttpClient();
            // Empty strings are still sent, as empty form fields.
            RequestBody formBody = new FormEncodingBuilder().add("user_type", strings[0]).add("user_id", strings[1]).add("class_id", strings[2]).add("section_id", strings[3]).build();
            Request request = new Request.Builder().url("https://sites.school-portal.example/portal_school/webservices/index-teacher.php?act=SA_74_1").post(formBody).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException ignored) {
            }
            // An IOException from the call or from reading the body leaves json null, which
            // onPostExecute treats as no result.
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
            // A null result skips parsing entirely; the list stays empty and only the dialog is
            // dismissed.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-boolean "success" throws JSONException, which the catch
                    // below swallows, so nothing further is parsed.
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        NewNotificationModel newNotificationModel;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject group = jsonArray.getJSONObject(i);
                            newNotificationModel = new NewNotificationModel();
                            // Each group carries a "date" and a "content" array; each content
                            // entry becomes one ListItem.
                            JSONArray jsonArray1 = group.getJSONArray("content");
                            ListItem listItem;
                            ArrayList<ListItem> listItemsList = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject item = jsonArray1.getJSONObject(j);
                                listItem = new ListItem();
                                listItem.setDescription(item.getString("remarks"));
                                // The sender line shows the time range; for example, time_from
                                // "9:00" and time_to "9:30" give "9:00 to 9:30".
                                listItem.setSender(item.getString("time_from") + " to " + item.getString("time_to"));
                                listItem.setAttachment("");
                                listItem.setShowIconType("pencil");
                                listItem.setTitle(item.getString("meeting_title"));
                                listItemsList.add(listItem);
                            }
                            String date_holder = group.getString("date");
                            // The "yyyy-MMM-dd" result splits on "-" into year, three-letter month
                            // and day. The day becomes the category name, and year_month is the
                            // month followed by the last two digits of the year. If parsing fails,
                            // tdate is null and the group is still added, just without these
                            // labels.
                            String tdate = parseDateToddMMyyyy(date_holder);
                            if (tdate != null) {
                                String[] parts = tdate.split("-");
                                newNotificationModel.setDateCategoryName(parts[2]);
                                newNotificationModel.setYear_month(parts[1] + " " + parts[0].substring(2));
                            }
                            newNotificationModel.setListItems(listItemsList);
                            newNotificationModels.add(newNotificationModel);
                        }
                        // Replaces the adaptor with a new one over the same filled list and
                        // attaches it, so the search watcher filters through this new instance
                        // from now on.
                        listAdaptor = new ListAdaptor(getActivity(), newNotificationModels, recyclerView);
                        recyclerView.setAdapter(listAdaptor);
                        listAdaptor.notifyDataSetChanged();
                    } else {
                        // When success is false, the server's "data" field is read as a string and
                        // shown in the empty view.
                        listAdaptor.notifyDataSetChanged();
                        empty.setVisibility(View.VISIBLE);
                        empty.setText(jsonObject.getString("data"));
                    }
                } catch (JSONException ignored) {
                }
            }
            // Runs for every outcome, including a null result; a failure while dismissing is
            // ignored.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Converts "yyyy-MM-dd" text to "yyyy-MMM-dd" with US month abbreviations, or returns null if
     * the text cannot be parsed. Both formatters are created on each call, so no formatter state
     * is shared between calls.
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
                // A parse failure is caught here, which leaves date null so the method returns
                // null.
                date = inputFormat.parse(time);
            } catch (Exception ignored) {
            }
            if (date != null) str = outputFormat.format(date);
        } catch (ParseException ignored) {
        }
        return str;
    }
}
