/*
 * Shows notifications as a list of day groups in a RecyclerView, fetched by the inner SearchMobile
 * task with the session's employee number, user type code, class id and section id, and narrowed
 * by a search box. It hides the activity's date control, because this query takes no date. All
 * state is held in instance fields; only isRefresh is static, and when onResume finds it true it
 * runs one more fetch and clears it. Each fetch clears the list, parses every group's entries into
 * bell-icon items, and installs a fresh ListAdaptor.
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
import com.torrovo.schoolbox.UploadNotification;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewNotification extends Fragment {

    /**
     * Shows the server's message when a fetch reports failure.
     */
    TextView empty;
    SessionManager sessionManager;
    ListAdaptor listAdaptor;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    /**
     * Owned by this instance; SearchMobile clears it before each request and then refills it.
     */
    ArrayList<NewNotificationModel> newNotificationModels = new ArrayList<>();
    public static boolean isRefresh = false;
    /**
     * Set from the response's "success" field on each fetch.
     */
    boolean success = false;
    String modify_allowed = "0";

    public NewNotification() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_notification, container, false);
        sessionManager = SessionManager.getInstance();
        // The fragment must be created with arguments holding "modify_allowed"; only "1" shows the
        // upload button.
        modify_allowed = getArguments().getString("modify_allowed");
        // Cleared because the fetch starts below, so an onResume right after creation does not
        // repeat it.
        isRefresh = false;
        setupRecyclerView(rootView);
        return rootView;
    }

    private void setupRecyclerView(View v) {
        empty = (TextView) v.findViewById(R.id.empty);
        // The date control belongs to the activity layout and may have been shown by another
        // screen, so it is hidden here.
        TextView datePic = (TextView) getActivity().findViewById(R.id.txtDatePic);
        datePic.setVisibility(View.GONE);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // These four values are passed in this order because doInBackground reads them as args[0]
        // to args[3].
        String empNo = sessionManager.getEmpNo();
        String user_type = sessionManager.getUserTypeCode();
        String studentClassId = sessionManager.getSTUDENT_CLASS_ID();
        String studentSectionId = sessionManager.getSTUDENT_SECTION_ID();
        // The adaptor is bound to the list before the fetch so the search box and the empty case
        // have one to work with.
        listAdaptor = new ListAdaptor(getActivity(), newNotificationModels, recyclerView);
        recyclerView.setAdapter(listAdaptor);
        new SearchMobile().execute(empNo, user_type, studentClassId, studentSectionId);
        ImageView updateNotification = (ImageView) v.findViewById(R.id.updateNotification);
        if (modify_allowed.equals("1")) {
            updateNotification.setVisibility(View.VISIBLE);
        } else {
            updateNotification.setVisibility(View.GONE);
        }
        updateNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens UploadNotification; the button is only visible when modify_allowed is "1".
                NewNotification.this.startActivity(new Intent(getActivity(), UploadNotification.class));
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
                    // Exceptions from filter are swallowed, leaving the list unchanged.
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
            String empNo = sessionManager.getEmpNo();
            String user_type = sessionManager.getUserTypeCode();
            String studentClassId = sessionManager.getSTUDENT_CLASS_ID();
            String studentSectionId = sessionManager.getSTUDENT_SECTION_ID();
            // Re-reads all four session values, so the refresh uses the current user, class and
            // section.
            new SearchMobile().execute(empNo, user_type, studentClassId, studentSectionId);
        }
    }

    /**
     * Turns yyyy-MM-dd into yyyy-MMM-dd with English month abbreviations under Locale.US.
     */
    @Nullable
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "yyyy-MMM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);

        Date date = null;
        String str = null;
        try {
            try {
                date = inputFormat.parse(time);
            } catch (Exception e) {
            }
            str = outputFormat.format(date);
        } catch (ParseException e) {
        }
        return str;
    }

    /**
     * Inner class, so it shares the fragment's dialog, list, adaptor and views through the
     * enclosing instance.
     */
    private class SearchMobile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // One dialog is created lazily and reused across fetches by this fragment.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
            // Groups from the previous fetch are dropped before the new response is parsed.
            newNotificationModels.clear();
        }

        @Override
        protected String doInBackground(String... args) {
            String res = null;
            OkHttpClient client = new OkHttpClient();
            // Form fields map positionally to the execute arguments: number, user type, class id,
            // section id.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("user_id", args[0])
                    .add("user_type", args[1])
                    .add("class_id", args[2])
                    .add("section_id", args[3])
                    .build();
            Request request = new Request.Builder()
                    .url("https://services.example/school_app/webservices/index-teacher.php?act=SA_72_1")
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            // A failed call leaves response null, so null is returned and onPostExecute only
            // dismisses the dialog.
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
                    success = jsonResponse.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        // Each element of "data" is a day group holding an upper-case "DATE" key
                        // and a "content" array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject group = jsonArray.getJSONObject(i);
                            NewNotificationModel newNotificationModel = new NewNotificationModel();
                            JSONArray jsonArray1 = group.getJSONArray("content");
                            ArrayList<ListItem> listItemsList = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                ListItem listItem = new ListItem();
                                // "TITLE" fills both description and title; notifications carry no
                                // attachment, and the bell icon marks the row type.
                                listItem.setDescription(jsonObject1.getString("TITLE"));
                                // The "sentTo" value is shown in the sender slot.
                                listItem.setSender(jsonObject1.getString("sentTo"));
                                listItem.setAttachment("");
                                listItem.setShowIconType("bell");
                                listItem.setTitle(jsonObject1.getString("TITLE"));
                                listItemsList.add(listItem);
                            }
                            String group_date = group.getString("DATE");
                            String dateStr = parseDateToddMMyyyy(group_date);
                            // Split on "-", the converted date gives the year, the month
                            // abbreviation and the day, in that order.
                            String[] parts = dateStr.split("-");
                            newNotificationModel.setDateCategoryName(parts[2]);
                            // The header reads as the month abbreviation, a space, then the last
                            // two digits of the year.
                            newNotificationModel.setYear_month(parts[1] + " " + parts[0].substring(2));
                            newNotificationModel.setListItems(listItemsList);
                            newNotificationModels.add(newNotificationModel);
                        }
                        // A fresh adaptor over the rebuilt list replaces the old one, so search
                        // then filters the new groups.
                        listAdaptor = new ListAdaptor(getActivity(), newNotificationModels, recyclerView);
                        recyclerView.setAdapter(listAdaptor);
                        listAdaptor.notifyDataSetChanged();
                    } else {
                        listAdaptor.notifyDataSetChanged();
                        empty.setVisibility(View.VISIBLE);
                        // When success is false, the server's message is read from "data".
                        empty.setText(jsonResponse.getString("data"));
                    }
                } catch (JSONException ex) {
                }
            }
            try {
                // Guarded so that dismissing a dialog that is no longer attached does not crash
                // the callback.
                progressDialog.dismiss();
            } catch (Exception e) {
            }


        }
    }
}
